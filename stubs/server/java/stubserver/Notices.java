// Stand-in for the app's backend (not the real one): endpoints of notices, SMS and push.
package stubserver;

class Notices {

    /** This area's data (key "notices" of data.json). */
    public static class Data {
    }

    static void register(StubServer srv) {
    }
}
