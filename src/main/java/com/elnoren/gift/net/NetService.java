package com.elnoren.gift.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.common.bean.DiamondsBean;
import com.elnoren.common.net.Callback;
import com.elnoren.common.util.UserInfoManager;
import com.elnoren.gift.bean.GiftBean;
import com.google.gson.Gson;
import com.quararen.base.config.HostConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.FutureTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The gift requests to the app's API host (HostConfig's current host). Answers are the envelope
 * {code, msg, data} with 200 for success; callbacks run on the main thread while they are alive.
 */
public class NetService {

    private static final int SUCCESS = 200;
    private static final Type GIFT_LIST = new TypeToken<List<GiftBean.DataBean>>() {}.getType();

    private static NetService instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    private NetService() {
    }

    /** The context is not needed: answers go to the main looper. */
    public static synchronized NetService getInstance(Context context) {
        if (instance == null) {
            instance = new NetService();
        }
        return instance;
    }

    /** The app's selected API host. */
    private static String host() {
        return HostConfig.getInstance().currentHost;
    }

    /** The full gift list, waited for (the request itself runs off the calling thread); null on failure. */
    public List<GiftBean.DataBean> getGifts() {
        final Request request = new Request.Builder().url(host() + "gift/list").build();
        FutureTask<List<GiftBean.DataBean>> task = new FutureTask<>(() -> {
            try (Response response = client.newCall(request).execute()) {
                JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
                if (reply.get("code").getAsInt() != SUCCESS) {
                    return null;
                }
                return gson.fromJson(reply.get("data"), GIFT_LIST);
            }
        });
        new Thread(task, "gift-list").start();
        try {
            return task.get();
        } catch (Exception e) {
            return null;
        }
    }

    /** The signed-in user's backpack, each gift with its stock in number. */
    public void getAllPack(Callback<List<GiftBean.DataBean>> callback) {
        HttpUrl url = HttpUrl.get(host() + "gift/pack").newBuilder()
                .addQueryParameter("user_id", UserInfoManager.INSTANCE.getUserId()).build();
        enqueue(new Request.Builder().url(url).build(), GIFT_LIST, callback);
    }

    /** Pays number of the gift for each receiver from the diamond balance; answers the new balance. */
    public void give(String roomId, int number, String price, String senderId, String receiverIds, String giftId, Callback<DiamondsBean> callback) {
        enqueue(send("gift/give", roomId, number, price, senderId, receiverIds, giftId), DiamondsBean.class, callback);
    }

    /** Sends number of a backpack gift to each receiver from the sender's stock. */
    public void givePackGift(String roomId, int number, String price, String senderId, String receiverIds, String giftId, Callback<DiamondsBean> callback) {
        enqueue(send("gift/givePack", roomId, number, price, senderId, receiverIds, giftId), DiamondsBean.class, callback);
    }

    private static Request send(String path, String roomId, int number, String price, String senderId, String receiverIds, String giftId) {
        FormBody body = new FormBody.Builder()
                .add("room_id", roomId)
                .add("number", String.valueOf(number))
                .add("price", price)
                .add("sender_id", senderId)
                .add("receiver_ids", receiverIds)
                .add("gift_id", giftId)
                .build();
        return new Request.Builder().url(host() + path).post(body).build();
    }

    private <T> void enqueue(Request request, final Type type, final Callback<T> callback) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, () -> callback.onError(e.getMessage(), e, -1));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int status = response.code();
                try {
                    JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    final int code = reply.get("code").getAsInt();
                    JsonElement msg = reply.get("msg");
                    final String text = msg == null || msg.isJsonNull() ? "" : msg.getAsString();
                    if (code == SUCCESS) {
                        final T data = gson.fromJson(reply.get("data"), type);
                        deliver(callback, () -> callback.onSuccess(code, data, status));
                    } else {
                        deliver(callback, () -> callback.onError(text, null, code));
                    }
                } catch (Exception e) {
                    deliver(callback, () -> callback.onError(e.getMessage(), e, -1));
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Runs the answer on the main thread, unless the callback is no longer alive by then. */
    private static void deliver(final Callback<?> callback, final Runnable answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback.isAlive()) {
                answer.run();
            }
        });
    }
}
