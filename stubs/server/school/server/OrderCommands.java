package school.server;

/**
 * Stand-in (part of the replacement of the school's server): the order commands.
 */
class OrderCommands {

	static void register(SchoolServer s) {
	}
}
