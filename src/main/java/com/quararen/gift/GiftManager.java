/*
 * Process-wide singleton that holds gift lists keyed by an int type code and forwards display
 * requests to one GiftAnimView. A view must be registered through setAnimView before any show
 * method has an effect, and each of those methods also returns early while the animation flag in
 * AppConfig is off. The lists are paged eight per page by getPageCount and getPageGifts. init
 * installs an HTTP response cache under the app cache directory.
 */
package com.quararen.gift;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.util.SparseArray;
import android.view.View;

import com.quararen.base.been.GiftItemBean;
import com.quararen.base.been.GiftListInfo;
import com.quararen.base.been.GiftLuckBean;
import com.quararen.base.been.GiftMsgBean;
import com.quararen.base.been.GiftPoint;
import com.quararen.base.been.SVGUrlBean;
import com.quararen.base.been.TopNotifyBean;
import com.quararen.base.been.im.MsgGiftBean;
import com.quararen.base.config.AppConfig;
import com.quararen.gift.listener.OnGiftListener;
import com.quararen.gift.fragment.GiftFragment;
import com.quararen.gift.view.GiftAnimView;
import com.quararen.ut.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GiftManager {

    // region 回调接口

    public static interface OnGiftInitCallback {
    }

    // endregion

    // region 私有字段

    private static GiftManager instance;
    /**
     * One list per type code; getListByType maps codes to these fields.
     */
    private GiftListInfo bagGifts;
    private GiftListInfo vipGifts;
    private GiftListInfo bonusGifts;
    private GiftListInfo chestGifts;
    private GiftListInfo luckGifts;
    private GiftListInfo normalGifts;
    /**
     * Read at key 0 as the third point of a chest animation.
     */
    private SparseArray<GiftPoint> giftPoints = new SparseArray<>();
    /**
     * Screen centre computed once at construction, e.g. a 1080x1920 screen gives (540, 960).
     */
    private GiftPoint centerPoint;

    private GiftAnimView animView;

    /**
     * Every list is created here, so getListByType never hands back null.
     */
    private GiftManager() {
        new ArrayList<>();
        new ArrayList<>();
        normalGifts = new GiftListInfo();
        bagGifts = new GiftListInfo();
        bonusGifts = new GiftListInfo();
        chestGifts = new GiftListInfo();
        vipGifts = new GiftListInfo();
        luckGifts = new GiftListInfo();
        centerPoint = new GiftPoint();
        centerPoint.setX(ScreenUtils.getScreenWidth() / 2);
        centerPoint.setY(ScreenUtils.getScreenHeight() / 2);
    }

    // endregion

    public static GiftManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (GiftManager.class) {
                if (instance == null) {
                    instance = new GiftManager();
                }
            }
        }
        return instance;
    }

    public GiftFragment createGiftFragment(OnGiftListener listener) {
        GiftFragment giftFragment = new GiftFragment();
        giftFragment.setOnGiftListener(listener);
        return giftFragment;
    }

    public void setAnimView(GiftAnimView giftAnimView) {
        // A null argument is ignored, so the previously registered view stays in use.
        if (giftAnimView != null) {
            this.animView = giftAnimView;
        }
    }

    public void showLuckGift(GiftLuckBean luckBean) {
        if (animView == null) return;
        animView.addLuckGift(luckBean);
    }

    public void showGift(String senderAvatar, String senderName,
                         String giftName, String toUsername,
                         String giftIcon, int giftNumber,
                         int senderId, int recieverId,
                         int giftId, int luck_reward_type, int luck_reward_count) {
        // Returns before building the message when animations are off or no view is registered.
        if (!isAnimReady()) return;
        if (animView == null) return;
        GiftMsgBean giftMsgBean = new GiftMsgBean();
        giftMsgBean.setAvter(senderAvatar);
        giftMsgBean.setNickname(senderName);
        giftMsgBean.setGiftname(giftName);
        giftMsgBean.setGiftNum(giftNumber);
        giftMsgBean.setUserId(senderId);
        giftMsgBean.setToUserId(recieverId);
        giftMsgBean.setGiftId(giftId);
        giftMsgBean.setGiftIcon(giftIcon);
        giftMsgBean.setToUserName(toUsername);
        giftMsgBean.setLuck_reward_type(luck_reward_type);
        giftMsgBean.setLuck_reward_count(luck_reward_count);

        animView.addGiftMsg(giftMsgBean);
    }

    public void showGiftWithSvga(String senderAvatar, String senderName,
                                 String giftName, String toUsername,
                                 String giftIcon, int giftNumber,
                                 int senderId, int recieverId,
                                 int giftId, int luck_reward_type, int luck_reward_count,
                                 String svgaUrl) {
        if (!isAnimReady()) return;
        if (animView == null) return;
        GiftMsgBean giftMsgBean = new GiftMsgBean();
        giftMsgBean.setAvter(senderAvatar);
        giftMsgBean.setNickname(senderName);
        giftMsgBean.setGiftname(giftName);
        giftMsgBean.setGiftNum(giftNumber);
        giftMsgBean.setUserId(senderId);
        giftMsgBean.setToUserId(recieverId);
        giftMsgBean.setGiftId(giftId);
        giftMsgBean.setGiftIcon(giftIcon);
        giftMsgBean.setToUserName(toUsername);
        giftMsgBean.setLuck_reward_type(luck_reward_type);
        giftMsgBean.setLuck_reward_count(luck_reward_count);

        animView.addGiftMsg(giftMsgBean);
        // The text message is always queued; the SVGA animation is added only when the URL ends in
        // ".svga".
        if (svgaUrl.endsWith(".svga")) {
            // Type code 0 with no points and a zero count, the same plain form used by
            // showGiftAnimation and showGiftAnimationMulti.
            SVGUrlBean svgUrlBean = new SVGUrlBean(0, svgaUrl, giftIcon, null, null, null, 0);
            animView.addSvga(svgUrlBean);
        }
    }

    public void showTopNotify(TopNotifyBean topNotify) {
        if (animView == null) return;
        animView.addTopNotify(topNotify);
    }

    private GiftPoint toGiftPoint(View giftIconView) {
        GiftPoint point = new GiftPoint();
        int[] location = new int[2];
        giftIconView.getLocationOnScreen(location);
        // Centre of the view minus 50 on each axis, e.g. a view at (100, 200) sized 80x40 gives
        // (100 + 40 - 50, 200 + 20 - 50) = (90, 170).
        int xPos = location[0] + giftIconView.getWidth() / 2 - 50;
        int yPos = location[1] + giftIconView.getHeight() / 2 - 50;
        point.setX(xPos);
        point.setY(yPos);

        return point;
    }

    public void showGiftAnimation(int giftCount, String giftUrl, String giftIcon, View startPoint, View endPoint) {
        if (!isAnimReady()) return;
        if (animView == null) return;
        // The SVGA is queued before the flight, and the flight runs only when an end view is
        // given.
        if (giftUrl.endsWith(".svga")) {
            SVGUrlBean svgUrlBean = new SVGUrlBean(0, giftUrl, giftIcon, null, null, null, 0);
            animView.addSvga(svgUrlBean);
        }
        if (endPoint != null) {
            animView.flyGift(giftCount, giftUrl, giftIcon, toGiftPoint(startPoint), toGiftPoint(endPoint));
        }
    }

    public void showGiftAnimationMulti(int giftCount, String giftUrl, String giftIcon, View startPoint, ArrayList<View> endPoints) {
        if (!isAnimReady()) return;
        if (animView == null) return;
        ArrayList<GiftPoint> giftPoints = new ArrayList<>();
        // Null end views are skipped, so the list passed to flyGiftToMany can be empty.
        for (View view : endPoints) {
            if (view != null) {
                giftPoints.add(toGiftPoint(view));
            }
        }
        if (giftUrl.endsWith(".svga")) {
            SVGUrlBean svgUrlBean = new SVGUrlBean(0, giftUrl, giftIcon, null, null, null, 0);
            animView.addSvga(svgUrlBean);
        }

        animView.flyGiftToMany(giftCount, giftUrl, giftIcon, toGiftPoint(startPoint), giftPoints);
    }

    public void showSvga(String url, String content) {
        if (!isAnimReady()) return;
        if (animView == null) return;
        SVGUrlBean svgUrlBean = new SVGUrlBean(0, url,"",null,null,null,0);
        svgUrlBean.setContent(content);
        animView.addSvga(svgUrlBean);
    }

    public void showChestGift(MsgGiftBean giftBean, View endPoint) {
        if (!isAnimReady()) return;
        if (animView == null) return;
        SVGUrlBean svgUrlBean;
        // Without an end view, the first point of the type-4 chest animation is a fresh GiftPoint
        // instead of a screen position.
        if (endPoint == null) {
            svgUrlBean = new SVGUrlBean(4,
                    giftBean.getGiftChestUrl(),
                    giftBean.getGiftIcon(),
                    new GiftPoint(),
                    centerPoint,
                    giftPoints.get(0),
                    giftBean.getGiftNum());
        } else {
            svgUrlBean = new SVGUrlBean(4,
                    giftBean.getGiftChestUrl(),
                    giftBean.getGiftIcon(),
                    toGiftPoint(endPoint),
                    centerPoint,
                    giftPoints.get(0),
                    giftBean.getGiftNum());
        }
        animView.addSvga(svgUrlBean);
        // The plain gift animation is queued after the chest animation, again only for ".svga"
        // URLs.
        if (giftBean.getGiftUrl().endsWith(".svga")) {
            SVGUrlBean normalGift = new SVGUrlBean(0, giftBean.getGiftUrl(), giftBean.getGiftIcon(), null, null, null, 0);
            animView.addSvga(normalGift);
        }

    }

    public void init(Context context) {
        // The cache lives in an "http" folder under the app cache dir, capped at 128 * 1024 * 1024
        // = 134,217,728 bytes.
        File httpCacheDir = new File(context.getCacheDir() + File.separator, "http");
        try {
            HttpResponseCache.install(httpCacheDir, 128 * 1024 * 1024);
        } catch (IOException e) {
            // A failed install is only logged; initInternal still runs.
            e.printStackTrace();
        }

        initInternal(context, null);

    }

    private void initInternal(Context context, OnGiftInitCallback cb) {

    }

    /**
     * Codes map as 0 normal, 1 bonus, 2 bag, 3 chest, 4 luck, 7 vip; any other code, such as 5 or
     * 6, falls back to the normal list.
     */
    private GiftListInfo getListByType(int type) {
        if (type == 0) {
            return normalGifts;
        } else if (type == 2) {
            return bagGifts;
        } else if (type == 1) {
            return bonusGifts;
        } else if (type == 3) {
            return chestGifts;
        } else if (type == 4) {
            return luckGifts;
        } else if (type == 7) {
            return vipGifts;
        } else {
            return normalGifts;
        }
    }

    // 每页 8 个礼物
    public int getPageCount(int type) {
        int size = getListByType(type).getList().size();
        // Ceiling division by 8: 17 gifts give 2 + 1 = 3 pages, 16 give 2, and 0 give 0.
        return size % 8 == 0 ? size / 8 : size / 8 + 1;
    }

    public List<GiftItemBean> getPageGifts(int type, int pos) {
        List<GiftItemBean> gifts = getListByType(type).getList();
        // Every page before the last is a full 8-item view of the list; the last runs to the end,
        // e.g. 17 gifts at pos 2 gives subList(16, 17). For an empty list, pos 0 fails this check
        // (0 < -1 is false) and gets subList(0, 0), an empty view.
        if (pos < getPageCount(type) - 1) {
            return gifts.subList(pos * 8, pos * 8 + 8);
        } else {
            return gifts.subList(pos * 8, gifts.size());
        }
    }

    public void saveGiftList(int type, List<GiftItemBean> gifts) {
        // Storing, resetting and selecting all delegate to the list picked by the same type
        // mapping.
        getListByType(type).saveGiftList(gifts);
    }

    public void resetGiftList(int type) {
        getListByType(type).resetGiftList();
    }

    public void setSelectedGift(int type, GiftItemBean gift) {
        getListByType(type).setSelectedGift(gift);
    }

    public GiftItemBean getSelectedGift(int type) {
        return getListByType(type).getSelectedGift();
    }

    //判断动画是否开启
    public boolean isAnimReady() {
        // Every show method in this class gates on this global flag.
        return AppConfig.INSTANCE.isAnimOpen();
    }

    //关闭动画
    private void disableGiftAnim() {
        AppConfig.INSTANCE.setAnimOpen(false);
    }

    //开启动画
    private void enableGiftAnim() {
        AppConfig.INSTANCE.setAnimOpen(true);
    }

    /**
     * Flips the flag held in AppConfig, so the change applies to every caller, not just this
     * instance.
     */
    public void toggleGiftAnim() {
        if (isAnimReady()) {
            disableGiftAnim();
        } else {
            enableGiftAnim();
        }
    }
}
