/*
 * Stand-in for Credential Manager's NoCredentialException: the device has no matching credential.
 */
package androidx.credentials.exceptions;

public class NoCredentialException extends GetCredentialException {
    public NoCredentialException(String message) {
        super(message);
    }
}
