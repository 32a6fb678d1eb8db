package stub.service;

/** Endpoints of the stand-in, see Service1. */
class GynecologyApi {

	static void register(Service1 s) {
	}
}
