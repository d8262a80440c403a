/*
 * Constant strings with no behaviour, shared by code that reports these view names.
 */
package es.fenvonex.utils;

/**
 * View names sent to comScore.
 */
public class ComScoreConstants {

	public static final String USE_APP = "use_app";
	public static final String GET_HELP_VIEW = "get_help";
	public static final String CREATE_ACCOUNT = "create_account";
}
