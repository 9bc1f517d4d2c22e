package ad;

/**
 * Own ad action type.
 * 
 * 
 */
public enum ActionType {
	/**
	 * Codes are sent as the action_type request value, so changing a number changes what the
	 * server receives.
	 */
	FIRST_BOOT(1),
	REGIST_DAU(2),
	REACH_POINT(3),
	REGIST_SHOW(4),
	REGIST_CLICK(5),
	SET_USERID(14),
	INSTALL_AFTEER_CLICK(25);
	
	public final int code;
	
	/**
	 * private Constructor.
	 *
	 * @param code action type code
	 */
	ActionType(int code) {
		this.code = code;
	}
}
