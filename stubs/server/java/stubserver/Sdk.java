// Stand-in for the app's backend (not the real one): endpoints of files served on loopback for the downloader parts.
package stubserver;

class Sdk {

    /** This area's data (key "sdk" of data.json). */
    public static class Data {
    }

    static void register(StubServer srv) {
    }
}
