// Stand-in for the app's backend (not the real one): endpoints of CRM (clients, follow-ups, trial classes, statistics).
package stubserver;

class Crm {

    /** This area's data (key "crm" of data.json). */
    public static class Data {
    }

    static void register(StubServer srv) {
    }
}
