/*
 * Stand-in for Credential Manager's GetCredentialCancellationException: the user backed out.
 */
package androidx.credentials.exceptions;

public class GetCredentialCancellationException extends GetCredentialException {
    public GetCredentialCancellationException(String message) {
        super(message);
    }
}
