/*
 * Holds the fixed strings and numbers the request layer shares: a base API address, the relative
 * endpoint paths for the user, SMS, shop, order, integral and message services, and a set of
 * integer result codes. Endpoint paths carry no leading slash while the base address ends with
 * one, so base plus path joins into a full URL with exactly one separator. Result codes come in
 * pairs per operation, an even success value and the odd value one above it for failure, and no
 * two codes share a value.
 */
package cn.britevan.hme.request;

/**
 * Contains only public static final constants and declares no constructor, so Java supplies a
 * default public one; members are meant to be read statically.
 */
public class HttpRequestConstant {
	
	/**
	 * Bare host name with no scheme or path, unlike api_host, so it is not a full URL by itself;
	 * api_host's host is a subdomain of it.
	 */
	public static final String scan_domain_name = "shop-service.example";
	/**
	 * Base for every relative path below; it carries the scheme and API root and ends in a slash,
	 * so new paths must not start with a slash or the joined URL would contain a double slash.
	 */
	public static final String api_host = "https://api.shop-service.example/hpf-open-api/";
	/**
	 * Account paths for register, login by user name and password, login by phone, and phone
	 * password recovery; the three SMS send paths after them follow the same order: register,
	 * password-less login, find password.
	 */
	public static final String api_register = "api/user/register.api";
	public static final String api_common_login = "api/user/login-by-user-and-pwd.api";
	public static final String api_phone_login = "api/user/login-by-phone.api";
	public static final String api_find_pwd = "api/user/phone-find-pwd.api";
	public static final String api_get_register_code = "api/sms/send-register.api";
	public static final String api_get_login_code = "api/sms/send-no-pwd-login.api";
	public static final String api_get_findpwd_code = "api/sms/send-find-pwd.api";
	/**
	 * Shop browsing paths for banners, shop search, regions and child regions, shop types, sort
	 * conditions, shop info and dish searches.
	 */
	public static final String api_banner = "api/ad/get-banner.api";
	public static final String api_shoplist = "api/shop/search-shop-list.api";
	/**
	 * Same path as api_shop_detail but ending in '?', so text appended to it directly becomes the
	 * query string; use the variant that matches how the caller adds parameters.
	 */
	public static final String api_recomm_dish = "api/shop/get-shop-info.api?";
	public static final String api_region = "api/region/get-region.api";
	public static final String api_region_child = "api/region/get-child-region.api";
	public static final String api_shop_types = "api/shop/get-shops-type.api";
	public static final String api_sortlist = "api/sys/get-sort-condition.api";
	public static final String api_shop_detail = "api/shop/get-shop-info.api";
	public static final String api_dishlist = "api/shop/search-shop-dish-list.api";
	/**
	 * Ends in '?' like api_recomm_dish; note that search-shop-dish here and search-shop-dish-list
	 * in api_dishlist are different paths despite similar names.
	 */
	public static final String api_dishlist_and_detail = "api/shop/search-shop-dish.api?";
	public static final String api_dish_types = "api/shop/search-shop-dish-type.api";
	public static final String api_search_must_dish = "api/shop/search-must-dish.api";
	/**
	 * Most order paths share the api/order/cy prefix, while api_order_modify and api_pay_serial
	 * sit under api/order/detail instead.
	 */
	public static final String api_create_order = "api/order/cy/create-order.api";
	public static final String api_favorite = "api/user/user-favorite.api";
	public static final String api_order_cancel = "api/order/cy/cancel.api";
	/**
	 * get-order-detail here and get-order-details in api_get_order_details are separate paths
	 * whose names differ by one letter.
	 */
	public static final String api_get_order_detail = "api/order/cy/get-order-detail.api";
	public static final String api_get_favorite_status = "api/user/get-favorite-status.api";
	public static final String api_order_delete = "api/order/cy/delete.api";
	public static final String api_order_modify = "api/order/detail/modify.api";
	public static final String api_get_qrorder_list = "api/order/cy/get-start-order-list.api";
	public static final String api_dish_in_shop = "api/order/cy/dish-in-shop.api";
	/**
	 * Payment-password paths: an SMS send, adding a payment password, and two edit paths, one
	 * keyed by the old payment password and one by a random code.
	 */
	public static final String api_get_paypwd_code = "api/sms/send-edit-pay-pwd.api";
	public static final String api_add_pay_pwd = "api/user/add-pay-pwd.api";
	public static final String api_get_user_info = "api/user/get-user-info.api";
	public static final String api_order_pay = "api/cy/order-pay.api";
	public static final String api_change_pwd_by_pwd = "api/user/edit-paypwd-by-oldpaypwd.api";
	public static final String api_change_pwd_by_code = "api/user/edit-paypwd-by-randomcode.api";
	public static final String api_get_account_list = "api/user/get-account-list.api";
	public static final String api_user_add_account = "api/user/add-account.api";
	public static final String api_del_account = "api/user/del-account.api";
	public static final String api_set_default_account = "api/user/set-default-account.api";
	/**
	 * Integral paths cover info, flow, the free-amount update, compute2cashamount and apply2cash,
	 * plus the income statistics and income flow further down.
	 */
	public static final String api_get_integral_info = "api/integral/get-integral-info.api";
	public static final String api_get_integral_flow = "api/integral/get-integral-flow.api";
	public static final String api_change_info = "api/user/edit-user-info.api";
	public static final String api_edit_headimg = "api/user/edit-user-headImg.api";
	public static final String api_get_favshop_list = "api/user/get-attention-shop-list.api";
	public static final String api_get_favdish_list = "api/user/get-attention-dish-list.api";
	public static final String api_get_spread_list = "api/user/get-spread-list.api";
	public static final String api_update_free_amount = "api/integral/update-free-amount.api";
	public static final String api_get_bank_list = "api/common/get-bank-list.api";
	public static final String api_get_3pay_list = "api/common/get-3party-payment.api";
	public static final String api_pay_serial = "api/order/detail/serial-details.api";
	public static final String api_with_draw_cash = "api/integral/apply2cash.api";
	public static final String api_get_with_draw_cash = "api/integral/compute2cashamount.api";
	public static final String api_next_level = "api/user/get-user-next-level.api";
	public static final String api_set_order_in_shop = "api/order/cy/set-order-in-shop.api";
	public static final String api_get_order_details = "api/order/cy/get-order-details.api";
	/**
	 * api_robors points to get-in-shop-orders and api_robor to get-in-shop-order; the two differ
	 * only by the plural.
	 */
	public static final String api_robors = "api/order/cy/get-in-shop-orders.api";
	public static final String api_robor = "api/order/cy/get-in-shop-order.api";
	public static final String api_table_check = "api/shop/shop-table-state.api";
	public static final String api_shop_reservation_time = "api/shop/shop-reservation-time.api";
	public static final String api_share = "api/spread/share.api";
	public static final String api_recommend_shop = "api/recommend-shop.api";
	public static final String api_revenue = "api/integral/get-income-statistics.api";
	public static final String api_revenue_flow = "api/integral/get-income-flow.api";
	public static final String api_call_service = "api/msg/call.api";
	/**
	 * Ends in '?' ready for an appended query string, as does api_message_list on the next line.
	 */
	public static final String api_advertise_list = "api/ad/get-index-list.api?";
	public static final String api_message_list = "api/user/get-message-list.api?";
	public static final String api_get_lucky_days = "api/order/get-last7days-lucky-rebate.api";
	public static final String api_get_queue_days = "api/order/get-last7days-lineup-rebate.api";
	public static final String api_order_get_details_nologin = "api/order/cy/get-details-nologin.api";
	public static final String api_get_order_list = "api/order/cy/get-order-list.api";
	/**
	 * The only path constant without the api_ prefix, and one of five paths here that end in '?'.
	 */
	public static final String validate_phone_code = "api/common/validate-phone-code.api?";
	
	/**
	 * Generic outcome pair; the per-operation pairs start at 2 and skip whole ranges such as
	 * 10–15, 26–31 and 42–47, so a new pair must be checked against every listed value, not only
	 * its neighbours.
	 */
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_FAILED = 1;
	public static final int CODE_REGISTER_SUCCESS = 2;
	public static final int CODE_REGISTER_FAILED = 3;
	public static final int CODE_COMMONLOGIN_SUCCESS = 4;
	public static final int CODE_COMMONLOGIN_FAILED = 5;
	public static final int CODE_PHONELOGIN_SUCCESS = 6;
	public static final int CODE_PHONELOGIN_FAILED = 7;
	public static final int CODE_FINDPWD_SUCCESS = 8;
	public static final int CODE_FINDPWD_FAILED = 9;
	/**
	 * Declared out of numeric order: this pair is 24/25, while the lines after it use 16 to 23.
	 */
	public static final int CODE_GETREGICODE_SUCCESS = 24;
	public static final int CODE_GETREGICODE_FAILED = 25;
	public static final int CODE_GETLOGINCODE_SUCCESS = 16;
	public static final int CODE_GETLOGINCODE_FAILED = 17;
	public static final int CODE_BANNER_SUCCESS = 18;
	public static final int CODE_BANNER_FAILED = 19;
	public static final int CODE_SHOPLIST_SUCCESS = 20;
	public static final int CODE_SHOPLIST_FAILED = 21;
	public static final int CODE_REGION_SUCCESS = 22;
	public static final int CODE_REGION_FAILED = 23;
	public static final int CODE_GETFINDPWDCODE_SUCCESS = 32;
	public static final int CODE_GETFINDPWDCODE_FAILED = 33;
	public static final int CODE_SHOPTYPES_SUCCESS = 34;
	public static final int CODE_SHOPTYPES_FAILED = 35;
	public static final int CODE_SORTLIST_SUCCESS = 36;
	public static final int CODE_SORTLIST_FAILED = 37;
	public static final int CODE_SHOPDETAIL_SUCCESS = 38;
	public static final int CODE_SHOPDETAIL_FAILED = 39;
	public static final int CODE_DISHDETAIL_SUCCESS = 40;
	public static final int CODE_DISHDETAIL_FAILED = 41;
	public static final int CODE_DISHTYPE_SUCCESS = 48;
	public static final int CODE_DISHTYPE_FAILED = 49;
	public static final int CODE_RECOMMDISH_SUCCESS = 50;
	public static final int CODE_RECOMMDISH_FAILED = 51;
	public static final int CODE_DISHLIST_SUCCESS = 52;
	public static final int CODE_DISHLIST_FAILED = 53;
	public static final int CODE_CREATE_ORDER_SUCCESS = 54;
	public static final int CODE_CREATE_ORDER_FAILED = 55;
	public static final int CODE_FAVORITE_SUCCESS = 56;
	public static final int CODE_FAVORITE_FAILED = 57;
	/**
	 * Favorite and unfavorite each get their own code pair, although a single api_favorite path is
	 * declared above.
	 */
	public static final int CODE_UNFAVORITE_SUCCESS = 64;
	public static final int CODE_UNFAVORITE_FAILED = 65;
	public static final int CODE_ORDERLIST_SUCCESS = 66;
	public static final int CODE_ORDERLIST_FAILED = 67;
	public static final int CODE_FAVSTATE_SUCCESS = 68;
	public static final int CODE_FAVSTATE_FAILED = 69;
	public static final int CODE_ORDERDETAIL_SUCCESS = 70;
	public static final int CODE_ORDERDETAIL_FAILED = 71;
	public static final int CODE_QRORDERLIST_SUCCESS = 72;
	public static final int CODE_QRORDERLIST_FAILED = 73;
	public static final int CODE_HEADIMG_SUCCESS = 100;
	public static final int CODE_HEADIMG_FAILED = 101;
	public static final int CODE_ADDPAYPWD_SUCCESS = 102;
	public static final int CODE_ADDPAYPWD_FAILED = 103;
	public static final int CODE_CHANGEBYPWD_SUCCESS = 112;
	public static final int CODE_CHANGEBYPWD_FAILED = 113;
	public static final int CODE_CHANGECODE_SUCCESS = 114;
	public static final int CODE_CHANGECODE_FAILED = 115;
	public static final int CODE_QRCREATE_ORDER_SUCCESS = 116;
	public static final int CODE_QRCREATE_ORDER_FAILED = 117;
	public static final int CODE_ORDER_IN_SHOP_SUCCESS = 118;
	public static final int CODE_ORDER_IN_SHOP_FAILED = 119;
	/**
	 * Failure is listed before success here, yet the values keep the pattern: success 120 is even
	 * and failure 121 is one above.
	 */
	public static final int CODE_CHANGE_INFO_FAILED = 121;
	public static final int CODE_CHANGE_INFO_SUCCESS = 120;
	/**
	 * The highest pair; all values from 154 to 255 are free.
	 */
	public static final int CODE_LONG_URL_SUCCESS = 256;
	public static final int CODE_LONG_URL_FAILED = 257;
	/**
	 * Distinct from CODE_CHANGECODE (114/115) and CODE_CHANGEBYPWD (112/113) despite the similar
	 * names, so compare against the exact constant.
	 */
	public static final int CODE_CHANGEBYCODE_SUCCESS = 104;
	public static final int CODE_CHANGEBYCODE_FAILED = 105;
	/**
	 * The pairs run out of order again from here: 82, 80, 84, 86, 88, then 96 and 98.
	 */
	public static final int CODE_USER_INFO_SUCCESS = 82;
	public static final int CODE_USER_INFO_FAILED = 83;
	public static final int CODE_ORDER_PAY_SUCCESS = 80;
	public static final int CODE_ORDER_PAY_FAILED = 81;
	public static final int CODE_INTEGRAL_INFO_SUCCESS = 84;
	public static final int CODE_INTEGRAL_INFO_FAILED = 85;
	public static final int CODE_INTEGRAL_FLOW_SUCCESS = 86;
	public static final int CODE_INTEGRAL_FLOW_FAILED = 87;
	public static final int CODE_SPREAD_LIST_SUCCESS = 88;
	public static final int CODE_SPREAD_LIST_FAILED = 89;
	public static final int CODE_FAVSHOPS_SUCCESS = 96;
	public static final int CODE_FAVSHOPS_FAILED = 97;
	public static final int CODE_FAVDISHES_SUCCESS = 98;
	public static final int CODE_FAVDISHES_FAILED = 99;
	public static final int CODE_NEXT_SUCCESS = 144;
	public static final int CODE_NEXT_FAILED = 145;
	public static final int CODE_ROBOR_SUCCESS = 146;
	public static final int CODE_ROBOR_FAILED = 147;
	public static final int CODE_SHARE_SUCCESS = 148;
	public static final int CODE_SHARE_FAILED = 149;
	public static final int CODE_TABLE_CHECK_SUCCESS = 150;
	public static final int CODE_TABLE_CHECK_FAILED = 151;
	public static final int CODE_REGICODE_CHECK_SUCCESS = 152;
	public static final int CODE_REGICODE_CHECK_FAILED = 153;
	/**
	 * Codes 128 to 137 are declared with 130 first and 128 last.
	 */
	public static final int CODE_REVENUE_SUCCESS = 130;
	public static final int CODE_REVENUE_FAILED = 131;
	public static final int CODE_REVENUE_FLOW_SUCCESS = 132;
	public static final int CODE_REVENUE_FLOW_FAILED = 133;
	public static final int CODE_MESSAGE_LIST_SUCCESS = 134;
	public static final int CODE_MESSAGE_LIST_FAILED = 135;
	public static final int CODE_ADVERTISE_LIST_SUCCESS = 136;
	public static final int CODE_ADVERTISE_LIST_FAILED = 137;
	public static final int CODE_CALL_SERVICE_SUCCESS = 128;
	public static final int CODE_CALL_SERVICE_FAILED = 129;
	
	
	
}
