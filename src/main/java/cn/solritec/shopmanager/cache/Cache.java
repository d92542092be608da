/*
 * Keeps the signed-in user's state on disk through the CoreCache JSON, string and int helpers,
 * with some values mirrored in static fields so repeated reads skip the disk. Most keys are a
 * prefix plus the current user id from getMeId, so that id should be cached before these entries
 * are used. Cached users and shops are keyed by their own ids, and the version and unsent product
 * message are shared by every account.
 */
package cn.solritec.shopmanager.cache;

import cn.solritec.shopmanager.SApplication;
import cn.solritec.shopmanager.model.Conversation;
import cn.solritec.shopmanager.model.DefaultShop;
import cn.solritec.shopmanager.model.Message;
import cn.solritec.shopmanager.model.Order;
import cn.solritec.shopmanager.model.OrderStatus;
import cn.solritec.shopmanager.model.OrderType;
import cn.solritec.shopmanager.model.OrderTypes;
import cn.solritec.shopmanager.model.Shop;
import cn.solritec.shopmanager.model.User;
import cn.solritec.shopmanager.model.VersionInfo;

import com.bravonix.aframe.core.CoreCache;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Cache extends CoreCache {
	private static final String CACHE_NAME_ME_ID = "me_id";
	private static final String CACHE_NAME_UNREAD_NUM = "unread_num_";
	private static final String CACHE_NAME_CLICKED_CONVERSATION = "clicked_conversation_";
	private static final String CACHE_NAME_USER = "user_";
	private static final String CACHE_NAME_DEFAULT_ORDER_STATUS = "default_order_status_";
	private static final String CACHE_NAME_DEFAULT_ORDER_TYPE = "default_order_type_";
	private static final String CACHE_NAME_ORDER_TYPES = "order_types_";
	private static final String CACHE_NAME_DEFAULT_SHOP = "default_shop_";
	private static final String CACHE_NAME_DEFAULT_SHOP_1 = "default_shop_1_";
	private static final String CACHE_NAME_ORDER = "order_";
	private static final String CACHE_NAME_SHOP = "shop_";
	private static final String CACHE_NAME_SEND_PRODUCT_MESSAGE = "send_product_message";
	private static final String CACHE_NAME_VERSION = "version";

	/**
	 * In-memory copies: me and meId are filled lazily from disk, defaultShop and ds are checked
	 * against the current user id before reuse, and db is created once.
	 */
	private static User me;
	private static String meId;
	private static Shop defaultShop;
	private static DefaultShop ds;
	private static DbUtils db;

	/**
	 * Loads the user stored under the current id on first use; if none is found it stays null and
	 * the disk is read again on the next call.
	 */
	public static User getMe() {
		if (me == null) {
			me = getUser(getMeId());
		}
		return me;
	}

	/**
	 * A null user clears me and the stored id but writes no user file, since cacheUser skips null.
	 */
	public static void cacheMe(User user) {
		me = user;
		cacheMeId(user == null ? null : user.getUid());
		cacheUser(user);
	}

	public static void cacheUser(User user) {
		if (user != null) {
			cacheJsonTByMd5Name(CacheDir.getUserCacheDir(), getUserName(user.getUid()), user);
		}
	}

	public static User getUser(String id) {
		return getJsonTByMd5Name(CacheDir.getUserCacheDir(), getUserName(id), User.class);
	}

	private static String getUserName(String id) {
		return CACHE_NAME_USER + id;
	}

	public static void cacheMeId(String id) {
		meId = id;
		cacheStringByMd5Name(getMeIdName(), id);
	}

	public static String getMeId() {
		if (TextUtils.isEmpty(meId)) {
			meId = getStringByMd5Name(getMeIdName());
		}
		return meId;
	}

	private static String getMeIdName() {
		return CACHE_NAME_ME_ID;
	}

	public static List<Shop> getShops() {
		User me = getMe();
		return me == null ? null : me.getShops();
	}

	public static boolean hasShop() {
		return CollectionUtils.sizeGt(getShops(), 0);
	}

	/**
	 * 
	 * @Title: cacheOrderTypes
	 * @Description: 解析从服务器获取过来的数据
	 * @param ots
	 * @return: void
	 */
	public static void cacheOrderTypes(OrderTypes ots) {
		List<OrderType> orderTypes = getOrderTypes();
		if (ots != null) {
			List<OrderType> otsNew = new ArrayList<OrderType>();// 要保存的

			// The server's status list is changed in place: an all-statuses entry goes to index 0,
			// and the whole list becomes the status list of a synthetic all-orders type saved
			// first.
			ArrayList<OrderStatus> allOs = ots.getStatus();// 所有的订单状态
			OrderStatus os = new OrderStatus("全部", "all-all-");
			allOs.add(0, os);

			OrderType ot = new OrderType("全部订单", "all-");// 全部订单
			ot.setStatus(allOs);
			otsNew.add(ot);

			ArrayList<OrderType> types = ots.getType();// 所有的订单类型

			for (int i = 0; i < types.size(); i++) {// 遍历订单类型
				OrderType type = types.get(i);
				// Each server type gets its own all entry at index 0 whose e joins all- with the
				// type's e, e.g. a type with e x gets all-x.
				OrderStatus status = new OrderStatus("全部", "all-" + type.getE());
				type.getStatus().add(0, status);

				otsNew.add(type);
			}

			cacheOrderTypes(otsNew);// 缓存

			OrderType defaultOrderType = getDefaultOrderType();// 获取被选中的订单类型
			OrderStatus defaultOrderStatus = getDefaultOrderStatus();// 获取被选中的订单状态
			// Restores the selection against the fresh list: with no saved type, the first entry,
			// the all-orders type, is chosen; otherwise only the type whose e equals the saved one
			// is re-saved, and if none matches nothing changes. Inside the chosen type the saved
			// status is matched the same way, falling back to the first status when none was saved
			// and keeping the old one if no e matches.
			for (int i = 0; i < otsNew.size(); i++) {// 设置默认选中的订单类型
				OrderType type = otsNew.get(i);
				if (defaultOrderType != null && !type.getE().equals(defaultOrderType.getE())) {
					continue;
				} else {
					cacheDefaultOrderType(type);

					ArrayList<OrderStatus> statuses = type.getStatus();// 设置默认选中的订单状态
					for (int j = 0; j < statuses.size(); j++) {
						OrderStatus status = statuses.get(j);
						if (defaultOrderStatus != null && !status.getE().equals(defaultOrderStatus.getE())) {
							continue;
						}
						cacheDefaultOrderStatus(status);
						break;
					}
					break;
				}
			}
		} else {
			// Without server data, a one-entry list holding only the all-orders type is written
			// and chosen as default, but only when nothing is cached yet; the default status is
			// left as it was.
			if (CollectionUtils.isEmpty(orderTypes)) {// 缓存为空时重建默认缓存
				orderTypes = new ArrayList<OrderType>();
				OrderType ot = new OrderType("全部订单", "all-");
				orderTypes.add(ot);
				cacheDefaultOrderType(ot);
				cacheOrderTypes(orderTypes);
			}
		}
	}

	public static void cacheOrderTypes(List<OrderType> ots) {
		cacheJsonTByMd5Name(getOrderTypesName(), ots);
	}

	public static List<OrderType> getOrderTypes() {
		return getJsonTsByMd5Name(getOrderTypesName(), OrderType.class);
	}

	private static String getOrderTypesName() {
		return CACHE_NAME_ORDER_TYPES + getMeId();
	}

	public static OrderStatus getDefaultOrderStatus() {
		return getJsonTByMd5Name(getDefaultOrderStatusName(), OrderStatus.class);
	}

	public static void cacheDefaultOrderStatus(OrderStatus os) {
		cacheJsonTByMd5Name(getDefaultOrderStatusName(), os);
	}

	private static String getDefaultOrderStatusName() {
		return CACHE_NAME_DEFAULT_ORDER_STATUS + getMeId();
	}

	public static OrderType getDefaultOrderType() {
		return getJsonTByMd5Name(getDefaultOrderTypeName(), OrderType.class);
	}

	public static void cacheDefaultOrderType(OrderType ot) {
		cacheJsonTByMd5Name(getDefaultOrderTypeName(), ot);
	}

	private static String getDefaultOrderTypeName() {
		return CACHE_NAME_DEFAULT_ORDER_TYPE + getMeId();
	}

	public static Shop getDefaultShop() {
		// The in-memory shop is reused only while its stamped user id equals the current one;
		// otherwise the saved shop is reloaded and reconciled with the user's current shop list,
		// and the result is written back even when it is null.
		if (defaultShop == null || !defaultShop.getDefaultShopUid().equals(getMeId())) {
			defaultShop = getJsonTByMd5Name(getDefaultShopName(), Shop.class);
			List<Shop> shops = getShops();
			if (CollectionUtils.isEmpty(shops)) {
				defaultShop = null;
			} else if (defaultShop != null) {// 如果用户一直有登陆，但是用户下的店铺修改了则做相应修改
				Shop shop = null;
				for (int i = 0; i < shops.size(); i++) {
					if (shops.get(i).getShopId().equals(defaultShop.getShopId())) {
						shop = shops.get(i);
						shop.setDefaultShopUid(getMeId());
					}
				}
				defaultShop = shop;
			} else if (CollectionUtils.size(shops) == 1) {
				defaultShop = shops.get(0);
				defaultShop.setDefaultShopUid(getMeId());
			}

			cacheDefaultShop(defaultShop);
		}
		return defaultShop;
	}

	public static void cacheDefaultShop(Shop shop) {
		if (shop != null) {
			shop.setDefaultShopUid(getMeId());
		}
		defaultShop = shop;
		cacheJsonTByMd5Name(getDefaultShopName(), shop);
	}

	private static String getDefaultShopName() {
		return CACHE_NAME_DEFAULT_SHOP + getMeId();
	}

	public static DefaultShop getDefaultShop1() {
		try {
			// Unlike getDefaultShop, a saved value is returned as is, without checking it against
			// the current shop list.
			if (ds == null || !ds.getUid().equals(getMeId())) {
				ds = getJsonTByMd5Name(getDefaultShopName1(), DefaultShop.class);
			}
			// With nothing saved, the first shop becomes the default; e.g. three shops give
			// hasMore 1 and the first shop's name, while one shop gives hasMore 0.
			if (ds == null) {
				List<Shop> shops = getShops();
				if (shops == null || shops.size() <= 0) {
					return null;
				}
				Shop shop = shops.get(0);
				ds = new DefaultShop();
				ds.setHasMore(shops.size() > 1 ? 1 : 0);
				ds.setManageAll(0);
				ds.setName(shop.getShopName());
				ds.setShop(shop);
				ds.setUid(getMeId());
				cacheDefaultShop1(ds);
			}
			return ds;
		} catch (Exception e) {
			return null;
		}
	}

	public static void cacheDefaultShop1(DefaultShop defaultShop) {
		ds = defaultShop;
		cacheJsonTByMd5Name(getDefaultShopName1(), defaultShop);
	}

	private static String getDefaultShopName1() {
		return CACHE_NAME_DEFAULT_SHOP_1 + getMeId();
	}

	/**
	 * Adds the int stored in every file of the shop's unread folder, whatever message or user its
	 * name was built from; a missing folder makes list return null and the total 0.
	 */
	public static int getTotalUnreadNum(String shopId) {
		int num = 0;
		String path = CacheDir.getUnreadCacheDir(shopId);
		File file = new File(path);
		String[] list = file.list();
		if (list != null) {
			for (String name : list) {
				num += getIntByOriName(path, name);
			}
		}

		return num;
	}

	public static int getUnreadNum(String shopId, String msgId) {
		return getIntByMd5Name(CacheDir.getUnreadCacheDir(shopId), getUnreadNumName(msgId));
	}

	/**
	 * 以msgId和当前用户id为缓存名，存放在shopId对应的目录下
	 * 
	 * @param shopId
	 * @param msgId
	 * @param num
	 */
	public static void cacheUnreadNum(String shopId, String msgId, int num) {
		cacheIntByMd5Name(CacheDir.getUnreadCacheDir(shopId), getUnreadNumName(msgId), num);
	}

	/**
	 * Counts are kept per message and per user, all inside the folder of one shop.
	 */
	private static String getUnreadNumName(String msgId) {
		return CACHE_NAME_UNREAD_NUM + msgId + "_" + getMeId();
	}

	public static Conversation getClickedConversation() {
		return getJsonTByMd5Name(getClickedConversationName(), Conversation.class);
	}

	public static void cacheClickedConversation(Conversation conversation) {
		cacheJsonTByMd5Name(getClickedConversationName(), conversation);
	}

	private static String getClickedConversationName() {
		return CACHE_NAME_CLICKED_CONVERSATION + getMeId();
	}

	public static DbUtils getDbUitls() {
		if (db == null) {
			// Created once on first call; the upgrade listener does nothing when the version from
			// SApplication rises.
			db = DbUtils.create(getContext(), "xUtils.db", SApplication.getInstance().getDbVersion(), new DbUtils.DbUpgradeListener() {
				@Override
				public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {

				}
			});
		}
		return db;
	}

	public static void cacheOrder(Order order) {
		// order must not be null, since its id builds the key; order entries are per user, while
		// shop and user entries are shared across accounts.
		cacheJsonTByMd5Name(CacheDir.getOrderCacheDir(), getOrderName(order.getId()), order);
	}

	public static Order getOrder(String id) {
		return getJsonTByMd5Name(CacheDir.getOrderCacheDir(), getOrderName(id), Order.class);
	}

	private static String getOrderName(String id) {
		return CACHE_NAME_ORDER + id + "_" + getMeId();
	}

	public static Shop getShop(String shopId) {
		return getJsonTByMd5Name(CacheDir.getShopCacheDir(), getShopName(shopId), Shop.class);
	}

	public static void cacheShop(Shop shop) {
		if (shop != null) {
			cacheJsonTByMd5Name(CacheDir.getShopCacheDir(), getShopName(shop.getShopId()), shop);
		}
	}

	private static String getShopName(String shopId) {
		return CACHE_NAME_SHOP + shopId;
	}

	public static void cacheVersion(VersionInfo version) {
		cacheJsonTByMd5Name(getVersionName(), version);
	}

	public static VersionInfo getVersion() {
		return getJsonTByMd5Name(getVersionName(), VersionInfo.class);
	}

	private static String getVersionName() {
		return CACHE_NAME_VERSION;
	}

	/**
	 * 缓存未发送成功的商品消息
	 * 
	 * @param product
	 */
	public static void cacheSendProductMessage(Message product) {
		cacheJsonTByMd5Name(getSendProductMessageName(), product);
	}

	/**
	 * 获取未发送成功的商品消息
	 */
	public static Message getSendProductMessage() {
		return getJsonTByMd5Name(getSendProductMessageName(), Message.class);
	}

	/**
	 * 获取未发送成功的商品消息缓存名字
	 */
	private static String getSendProductMessageName() {
		return CACHE_NAME_SEND_PRODUCT_MESSAGE;
	}

}
