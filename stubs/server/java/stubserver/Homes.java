// Stand-in for the app's backend (not the real one): endpoints of home screens (unread badge, update check, linked accounts, CRM licence check).
package stubserver;

class Homes {

    /** This area's data (key "homes" of data.json). */
    public static class Data {
    }

    static void register(StubServer srv) {
    }
}
