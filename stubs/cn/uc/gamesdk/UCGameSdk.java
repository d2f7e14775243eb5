/*
 * Stand-in for the UC game SDK (sign-in and billing service, not rebuilt). It answers through the
 * registered receivers' @Subscribe methods, posted to the main looper as the real SDK answers
 * asynchronously: 1 init ok, 2 init failed (desc), 4 login ok (sid), 5 login failed (desc),
 * 7 pay ok / 8 pay failed (OrderInfo), 13/14 logout ok/failed, 15 exit ok (desc) / 16 exit failed (desc).
 * Pay is billing: it always answers unpaid (8). Events that come from the host, such as logout,
 * a test fires with fire().
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    private static final UCGameSdk instance = new UCGameSdk();
    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean initialized;

    public static UCGameSdk defaultSdk() {
        return instance;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        Object gameParams = params.get("gameParams");
        initialized = gameParams instanceof ParamInfo && ((ParamInfo) gameParams).getGameId() > 0;
        if (initialized) {
            fire(1);
        } else {
            fire(2, "gameId 无效，初始化失败");
        }
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        fire(4, UUID.randomUUID().toString());
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        fire(8, new OrderInfo(String.valueOf(params.get("cpOrderId")), String.valueOf(params.get("amount")), 0));
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        fire(15, "退出游戏");
    }

    private void checkReady(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!initialized) {
            throw new AliNotInitException();
        }
    }

    /**
     * Posts event number {@code event} with {@code args} to every registered receiver's matching
     * {@code @Subscribe} method.
     */
    public void fire(final int event, final Object... args) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : receivers) {
                    for (Method method : receiver.getClass().getDeclaredMethods()) {
                        Subscribe subscribe = method.getAnnotation(Subscribe.class);
                        if (subscribe != null && subscribe.event() == event) {
                            try {
                                method.setAccessible(true);
                                method.invoke(receiver, args);
                            } catch (ReflectiveOperationException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    }
                }
            }
        });
    }
}
