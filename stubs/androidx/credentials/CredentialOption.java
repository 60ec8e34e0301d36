/*
 * Stand-in for Credential Manager's CredentialOption: what kind of credential a request asks for.
 */
package androidx.credentials;

public abstract class CredentialOption {
}
