// Stand-in for the app's backend (not the real one): endpoints of points, the points shop, membership cards and exams.
package stubserver;

class Points {

    /** This area's data (key "points" of data.json). */
    public static class Data {
    }

    static void register(StubServer srv) {
    }
}
