// Stand-in for the ad SDK (served by no registry here): the result of an ad request.
package c.k.b;

public class x {
    private final c.k.b.y.m.a_2 status;
    private final String message;

    public x(c.k.b.y.m.a_2 status, String message) {
        this.status = status;
        this.message = message;
    }

    public c.k.b.y.m.a_2 getStatus() {
        return status;
    }

    /** The error message; null for a received ad. */
    public String a() {
        return message;
    }
}
