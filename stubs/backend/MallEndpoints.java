/*
 * Stands in for the app's server: the mall's endpoints, its banners by place on the old ad URL
 * (QUERY_BANNER_DATA_URL with a "type": "2" carousel, "3" hot sale; a request without one is the
 * splash's, answered by StartEndpoints), categories (QUERY_MALL_CLASSIFICATION), channels with
 * their goods or, with isRecommend "1", the guess-you-like goods (QUERY_MALL_CHANNEL), the number
 * of goods in the signed-in user's cart (QUERY_MALL_CART_NUM) and the pictures of banners and
 * goods. Data: the "mall" section of backend.json; sessions are the "users" section's tokens.
 */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;

import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

final class MallEndpoints {

    static void register() {
        BackendServer.route("ad/queryAdInfo", r -> r.json().has("type") ? banners(r) : StartEndpoints.oldAds(r));
        BackendServer.route("mall/queryClassification", MallEndpoints::classification);
        BackendServer.route("mall/queryChannel", MallEndpoints::channels);
        BackendServer.route("mall/queryCartNum", MallEndpoints::cartNum);
        BackendServer.route("mall/image", MallEndpoints::image);
    }

    /** {type, topAccount} → {advertList}: the banners of that place, jumpType as "type", id its target. */
    private static Reply banners(Request r) throws Exception {
        JSONObject mall = mall(r);
        if (mall == null) {
            return fail("404", "无此商城");
        }
        JSONArray list = new JSONArray();
        JSONArray banners = mall.getJSONArray("banners");
        for (int i = 0; i < banners.length(); i++) {
            JSONObject banner = banners.getJSONObject(i);
            if (banner.getString("place").equals(r.json().optString("type"))) {
                String skip = banner.getString("skipName");
                list.put(new JSONObject(map("picUrl", r.base() + "mall/image?key=" + banner.getString("bannerNo"),
                        "name", banner.getString("name"), "id", banner.getString("id"), "type", banner.getString("jumpType"),
                        "skipName", "5".equals(banner.getString("jumpType")) && !skip.contains("://") ? r.base() + skip : skip,
                        "shopId", banner.getString("shopId"))));
            }
        }
        return ok(new JSONObject(map("advertList", list)));
    }

    /** {topAccount} → {classifyList}: the mall's categories {id, categoryName} in order. */
    private static Reply classification(Request r) throws Exception {
        JSONObject mall = mall(r);
        return mall == null ? fail("404", "无此商城") : ok(new JSONObject(map("classifyList", mall.getJSONArray("categories"))));
    }

    /**
     * {topAccount} → every channel {id, channelName, goodsList}; {isRecommend "1"} → one entry whose
     * goodsList holds the recommended goods. No channel answers 404.
     */
    private static Reply channels(Request r) throws Exception {
        JSONObject mall = mall(r);
        if (mall == null) {
            return fail("404", "无此商城");
        }
        JSONArray goods = mall.getJSONArray("goods");
        JSONArray answer = new JSONArray();
        if ("1".equals(r.json().optString("isRecommend"))) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < goods.length(); i++) {
                if (goods.getJSONObject(i).optBoolean("recommend")) {
                    list.put(goods(r, goods.getJSONObject(i)));
                }
            }
            answer.put(new JSONObject(map("id", "", "channelName", "猜你喜欢", "goodsList", list)));
            return ok(answer);
        }
        JSONArray channels = mall.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            JSONArray list = new JSONArray();
            for (int n = 0; n < channel.getJSONArray("goods").length(); n++) {
                for (int g = 0; g < goods.length(); g++) {
                    if (goods.getJSONObject(g).getString("goodsId").equals(channel.getJSONArray("goods").getString(n))) {
                        list.put(goods(r, goods.getJSONObject(g)));
                    }
                }
            }
            answer.put(new JSONObject(map("id", channel.getString("id"), "channelName", channel.getString("channelName"), "goodsList", list)));
        }
        return answer.length() == 0 ? fail("404", "暂无商品") : ok(answer);
    }

    /** Header SESSIONNO → {total}: the number of goods in that user's cart lines. */
    private static Reply cartNum(Request r) throws Exception {
        JSONObject user = StartEndpoints.user(r.header("SESSIONNO"));
        JSONObject mall = mall(r);
        if (user == null || mall == null) {
            return fail("MB100008", "用户未登录");
        }
        int total = 0;
        JSONArray carts = mall.getJSONArray("carts");
        for (int i = 0; i < carts.length(); i++) {
            if (carts.getJSONObject(i).getString("userId").equals(user.getString("userId"))) {
                total += carts.getJSONObject(i).getInt("num");
            }
        }
        return ok(new JSONObject(map("total", total)));
    }

    /** ?key → a 320x200 PNG of a banner or goods: one colour of the key. */
    private static Reply image(Request r) throws Exception {
        String key = r.params.get("key");
        if (key == null || key.isEmpty()) {
            return fail("404", "无此图片");
        }
        return BackendServer.png(320, 200, new Color(Color.HSBtoRGB(Math.abs(key.hashCode() % 360) / 360f, 0.6f, 0.75f)));
    }

    private static JSONObject goods(Request r, JSONObject goods) throws Exception {
        return new JSONObject(map("goodsId", goods.getString("goodsId"), "goodsName", goods.getString("goodsName"),
                "sellingPrice", goods.getString("sellingPrice"), "goodsPicture", r.base() + "mall/image?key=" + goods.getString("goodsId"),
                "shopType", goods.getString("shopType"), "goodsLable", goods.getString("goodsLable"), "stock", goods.getInt("stock")));
    }

    /** The mall of the request's topAccount (the cart's, sent with its token), or null. */
    private static JSONObject mall(Request r) throws Exception {
        JSONObject mall = BackendServer.data().getJSONObject("mall");
        return mall.getString("topAccount").equals(r.json().optString("topAccount")) ? mall : null;
    }
}
