package school.server;

/**
 * Stand-in (part of the replacement of the school's server): the community commands.
 */
class CommunityCommands {

	static void register(SchoolServer s) {
	}
}
