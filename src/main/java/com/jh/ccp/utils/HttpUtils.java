/*
 * Builds every endpoint url once, when the class loads, by joining base addresses read from
 * AddressConfig with fixed service paths. Org, version and notice calls share the CBC base; the
 * SNS_ constants repeat the notice operation names on the SNS base. Because the fields are static
 * final, a base address changed after the class is first used is not picked up.
 */
package com.jh.ccp.utils;

import com.jh.common.app.application.AddressConfig;

/**
 * The chat platform's service addresses: login and org on the user service (CBC address), notices
 * on the notice service and their foreign (SNS_) twins on the SNS address.
 */
public class HttpUtils {
	/**
	 * Both bases are read during class initialization, so AddressConfig must already hold them
	 * before any constant here is first touched.
	 */
	private static final String CBC = AddressConfig.getInstance().getAddress("CBCAddress");
	private static final String SNS = AddressConfig.getInstance().getAddress("SNSAddress");
	/**
	 * Each service prefix ends with "/" so that an operation name can be appended directly.
	 */
	private static final String ORG = CBC + "Pelmedor.AMP.CBC.SV.OrgSV.svc/";
	private static final String NOTICE = CBC + "Pelmedor.AMP.CBC.SV.NoticeSV.svc/";
	private static final String SNS_NOTICE = SNS + "Pelmedor.AMP.SNS.SV.NoticeSV.svc/";

	public static final String ORGLOGIN = ORG + "OrgLogin";
	public static final String IS_CUSTOMER_NPC = ORG + "IsCustomerNPC";
	public static final String CHECK_EMPLOYEE_MANAGE = ORG + "CheckEmployeeManage";
	public static final String REGISTER_BY_CODE = ORG + "RegisterByCode";
	public static final String REGISTER_BY_CODE_AUTO = ORG + "RegisterByCodeAuto";
	public static final String CHECK_ACCOUNT = ORG + "CheckAccount";
	public static final String CHECK_ORG_USER_STATUS = ORG + "CheckOrgUserStatus";
	public static final String GET_USER_INFO = ORG + "GetUserInfo";
	public static final String GET_USER_LIST = ORG + "GetUserList";
	public static final String GET_DEPT_LIST = ORG + "GetDeptList";
	/**
	 * The constant's name and its operation differ: APPLY_ORG calls GetAllowApplyStatus.
	 */
	public static final String APPLY_ORG = ORG + "GetAllowApplyStatus";
	public static final String GET_ADMINISTRATOR = ORG + "GetAdministrator";
	public static final String JOIN_ORG_DEPT = ORG + "JoinOrgDept";
	public static final String UPDATE_EMPLOYEE_INFO = ORG + "UpdateEmployeeInfo";
	/**
	 * The version service path is written inline instead of through a prefix constant.
	 */
	public static final String VERSION_UPDATE = CBC + "Pelmedor.AMP.CBC.SV.VersionSV.svc/GetVersion";
	/**
	 * CREATE_APP_URL sits directly on the CBC base, with no service path between.
	 */
	public static final String CREATE_APP_URL = CBC + "CreateApp";

	public static final String GET_NOTICE = NOTICE + "GetNotice";
	public static final String GET_NOTICE_NEW = NOTICE + "GetNoticeNew";
	public static final String GET_NOTICE_NEW_BY_ID = NOTICE + "GetNoticeNewById";
	public static final String GET_NOTICE_NEW_BY_USER = NOTICE + "GetNoticeNewByUser";
	public static final String GET_NOTICE_BYUSER = NOTICE + "GetNoticeByUser";
	public static final String PUBLISH_NOTICE = NOTICE + "PublishNotice";
	public static final String DEL_NOTICE = NOTICE + "DelNotice";
	public static final String ADD_COMMENT = NOTICE + "AddComment";
	public static final String DEL_COMMENT = NOTICE + "DelComment";
	public static final String ADD_SUPPORT = NOTICE + "AddSupport";
	/**
	 * Each SNS_ constant mirrors the notice constant of the same name above, differing only in its
	 * base and service path.
	 */
	public static final String SNS_GET_NOTICE = SNS_NOTICE + "GetNotice";
	public static final String SNS_GET_NOTICE_NEW = SNS_NOTICE + "GetNoticeNew";
	public static final String SNS_GET_NOTICE_NEW_BY_ID = SNS_NOTICE + "GetNoticeNewById";
	public static final String SNS_GET_NOTICE_NEW_BY_USER = SNS_NOTICE + "GetNoticeNewByUser";
	public static final String SNS_GET_NOTICE_BYUSER = SNS_NOTICE + "GetNoticeByUser";
	public static final String SNS_PUBLISH_NOTICE = SNS_NOTICE + "PublishNotice";
	public static final String SNS_DEL_NOTICE = SNS_NOTICE + "DelNotice";
	public static final String SNS_ADD_COMMENT = SNS_NOTICE + "AddComment";
	public static final String SNS_DEL_COMMENT = SNS_NOTICE + "DelComment";
	public static final String SNS_ADD_SUPPORT = SNS_NOTICE + "AddSupport";
}
