// one parsed entry of ScrollControl's action list: "action(param)"
class ActionParam {
	/**
	 * For "SetSpeed(30)", action is "SetSpeed" and param is "30".
	 */
	String action;		// method name
	String param;		// argument between the brackets
}
