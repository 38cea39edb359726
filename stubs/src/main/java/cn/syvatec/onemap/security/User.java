// Stand-in for the map platform's signed-in user (not served by any registry).
package cn.syvatec.onemap.security;

public class User {
    private final String viewName;

    public User(String viewName) {
        this.viewName = viewName;
    }

    /**
     * The name the user signed in with.
     */
    public String getViewName() {
        return viewName;
    }
}
