/*
 * Stand-in for Credential Manager's GetCredentialException: why a credential could not be got.
 */
package androidx.credentials.exceptions;

public class GetCredentialException extends Exception {
    public GetCredentialException(String message) {
        super(message);
    }
}
