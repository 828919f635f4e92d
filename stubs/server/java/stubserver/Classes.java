// Stand-in for the app's backend (not the real one): endpoints of classes, courses, attendance, teaching plans, comments and summaries.
package stubserver;

class Classes {

    /** This area's data (key "classes" of data.json). */
    public static class Data {
    }

    static void register(StubServer srv) {
    }
}
