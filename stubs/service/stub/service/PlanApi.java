package stub.service;

/** Endpoints of the stand-in, see Service1. */
class PlanApi {

	static void register(Service1 s) {
	}
}
