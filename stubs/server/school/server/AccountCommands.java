package school.server;

/**
 * Stand-in (part of the replacement of the school's server): the account commands.
 */
class AccountCommands {

	static void register(SchoolServer s) {
	}
}
