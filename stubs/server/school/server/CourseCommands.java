package school.server;

/**
 * Stand-in (part of the replacement of the school's server): the course commands.
 */
class CourseCommands {

	static void register(SchoolServer s) {
	}
}
