package cn.britevan.hme.model;

import java.io.Serializable;

/**
 * 订单信息
 * 
 * <font
 * color="#FF0000">提示：字段含义是多个控制名称值，需要搭配</font><br>
 * 
 * appraiseState:1,4,5
 * <li>1:已预定,可点菜、取消
 * <li>4:订单已消费,可获得商家支付凭单,可评价
 * <li>5:订单关闭或被取消
 * <hr>
 * <p>
 * consumeState:2,3<br>
 * <li>2:订单确认中,餐馆确认中、放弃
 * <li>3:订单已确认,已产生服务费,可申请系单
 * <hr>
 * <p>
 * orderState:10,30,31,40,41,42
 * <li>0:代表无此状态值
 * <li>10:订单支付中
 * <li>30:订单已支付
 * <li>31:订单退款中
 * <li>40:订单关闭
 * <li>41:订单被取消
 * <li>42:AA支付模式下其中一条子支付单申请退款,订单还会是订单支付中
 * <hr>
 * <p>
 * orderType:1,2
 * <li>0:代表无此状态值
 * <li>1:预定
 * <li>2:店到
 * <p>
 * 
 * 
 */
public class HoldHeaderInfo implements Serializable {
	/**
	 * The state fields are read in combination, as the class comment explains; 0 means the state
	 * is not set.
	 */
	private static final long serialVersionUID = 1L;

	/** 订单ID */
	public long orderId;

	/** 用户ID */
	public long userId;

	/**
	 * 预定人数
	 */
	public int bookedNumber = 0;

	/**
	 * 订单生成时间 ,格式:yyyy-MM-dd HH:mm:ss
	 */
	public String createTime = "";

	/**
	 * 支付类型
	 */
	public String enablePaymentType = "";

	/**
	 * 位置位置,空格分开,先纬度后经度,格式: 39.97042,116.40281
	 */
	public String location = "";

	/**
	 * 订单号
	 */
	public String orderNo = "";

	/**
	 * 联系人
	 */
	public String contact = "";

	/**
	 * 联系人手机号码
	 */
	public String contactPhone = "";

	/**
	 * 说明
	 */
	public String comment = "";

	/**
	 * 评价状态,1 : 已预定,可点菜、取消<br>
	 * 4 : 订单已消费,可获得商家支付凭单,可评价<br>
	 * 5 : 订单关闭或被取消
	 */
	public int appraiseState = 0;

	/**
	 * 消费状态,2 : 订单确认中,餐馆确认中、放弃<br>
	 * 3 : 订单已确认,已产生服务费,可申请系单
	 */
	public int consumeState = 0;

	/**
	 * 订单状态,10 : 订单支付中<br>
	 * 30 : 订单已支付<br>
	 * 31 : 订单退款中<br>
	 * 40 : 订单关闭<br>
	 * 41 : 订单被取消<br>
	 * 42 : AA支付模式下其中一条子支付单申请退款,订单还会是订单支付中
	 */
	public int orderState = 0;

	/**
	 * 订单类型标识,1 : 预定<br>
	 * 2 : 店到<br>
	 */
	public int orderType = 0;

	/**
	 * 人数（店到）
	 */
	public int peopleNumber = 0;

	/**
	 * 预付款总额<br>
	 * no:没有预付款
	 */
	public String prepayAmount = "";

	/**
	 * 总额
	 */
	public String totalAmount = "";

	/**
	 * 餐馆ID
	 */
	public long shopId = 0L;

	/**
	 * 桌位号
	 */
	public long tableId = 0L;

	/**
	 * 系单ID
	 */
	public long serialId = 0L;

	/**
	 * 是否需要包房,0 不需要,1 需要,2 备选
	 */
	public long isNeedRoom = 0L;

	/**
	 * 系单状态,0 未支付,1 支付中,2 支付完成
	 */
	public long serialPayState = 0L;

	/**
	 * 餐馆的头像
	 */
	public String shopLogoUrl = "";

	/**
	 * 餐馆名字
	 */
	public String shopName = "";

	/**
	 * 餐馆电话
	 */
	public String shopPhone = "";

	/**
	 * 餐馆地址
	 */
	public String address = "";

	/** 发票抬头 */
	public String invoiceTitle = "";

	/**
	 * The name of the shop area, empty by default.
	 */
	public String shopAreaName = "";

	/** 预定时间 */
	public String bookedTime = "";

	/** 开餐时间 */
	public String openTime = "";

	/** 确认时间 */
	public String confirmTime = "";
}
