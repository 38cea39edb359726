// Stand-in for the map platform's sign-in service (not served by any registry).
package cn.syvatec.onemap.security;

public interface IdentityService {

    /**
     * Checks the password and returns a new token; throws a RuntimeException on bad credentials.
     */
    String login(String userName, String password);

    /**
     * The user signed in with this token, or null.
     */
    User getUserByToken(String token);

    void logout(String token);
}
