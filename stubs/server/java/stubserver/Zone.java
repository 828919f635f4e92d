// Stand-in for the app's backend (not the real one): endpoints of posts, class zones, uploads and media.
package stubserver;

class Zone {

    /** This area's data (key "zone" of data.json). */
    public static class Data {
    }

    static void register(StubServer srv) {
    }
}
