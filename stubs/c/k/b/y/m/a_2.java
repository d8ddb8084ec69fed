// Stand-in for the ad SDK (served by no registry here): the status of an ad request.
package c.k.b.y.m;

public enum a_2 {
    SUCCESS, ERROR
}
