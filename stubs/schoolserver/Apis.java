/*
 * Part of the stand-in school server: the modules of apis it serves.
 */
package schoolserver;

class Apis {

    static void registerAll(SchoolServer server) {
        AccountApis.register(server);
    }
}
