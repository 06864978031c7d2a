/*
 * Holds the app's main API host as a lazily created singleton and picks the master, beta or test
 * host by environment. init must be called once with the hosts and the default config class. It
 * selects the master host, initialises HTTP in the main process, and registers a listener that
 * switches host and restarts the app when the environment changes. A developer bean, restored from
 * preferences in the constructor and saved by setDevelopBean, supplies devHost.
 */
package com.quararen.base.config;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.hapi.datasource.CacheManager;
import com.quararen.base.account.UserSession;
import com.quararen.base.been.IMDevelopBean;
import com.quararen.base.prefs.keys.PrefKeys;
import com.quararen.http.HttpInit;
import com.quararen.json.JsonUtil;
import com.quararen.renovace2.RenovaceConfig;
import com.quararen.renovace2.RenovaceInit;
import com.quararen.renovace2.config.BaseConfig;
import com.quararen.switchenv.EnvType;
import com.quararen.switchenv.SwitchEnvManager;
import com.quararen.ut.AppContext;
import com.quararen.ut.AppUtils;
import com.quararen.ut.PrefsHelper;
import com.quararen.ut.ThreadUtil;
import com.quararen.ut.debug.DebugFlags;

/**
 * 主站host支持开发环境，beta,和生产环境。
 */
public class HostConfig {
    public String devHost = "http://203.0.113.10/new/develop/";
    private String masterHost = "http://203.0.113.10/new/master/";
    private String betaHost = "http://203.0.113.10/new/develop/";
    private String testHost = "http://203.0.113.10/new/develop/";
    public String currentHost = "http://203.0.113.10/new/develop/";
    public IMDevelopBean developBean;
    private Class<? extends BaseConfig> defaultConfigClass;

    /**
     * Reads the saved developer bean from JSON. When that yields null, a fixed fallback devHost is
     * used; otherwise devHost is the bean's new_main plus "/apit/".
     */
    private HostConfig() {
        developBean = JsonUtil.fromJson(PrefsHelper.getInstance(PrefKeys.getSpName()).getString(PrefKeys.getHostConfigKey()), IMDevelopBean.class);
        if (developBean == null) {
            devHost = "http://api-test.example/apit/";
        } else {
            devHost = developBean.getNew_main() + "/apit/";
        }
    }
    /**
     * The holder defers creating the instance, and so the preferences read in its constructor,
     * until the first getInstance call.
     */
    private static class InstanceHolder{
        private static HostConfig instance = new HostConfig();
    }
    public static HostConfig getInstance(){
        return InstanceHolder.instance;
    }

    public IMDevelopBean getDevelopBean(){
        return developBean;
    }

    public void init(Application application,
                     String masterHost,
                     String betaHost,
                     String testHost,
                     Class<? extends BaseConfig> defaultConfigClazz){
        this.masterHost = masterHost;
        this.betaHost = betaHost;
        this.testHost = testHost;
        this.defaultConfigClass = defaultConfigClazz;
        SwitchEnvManager.getInstance().init(application,DebugFlags.isDebug);
        // On an environment change the new host is chosen and the process is restarted, because
        // HTTP was already initialised with the old host.
        SwitchEnvManager.registerEnvChangeListener(type->{
            switchHost(type);
            scheduleRestart();
        }, true);
        // Selected before initHttp, so the HTTP layer is initialised with the master host.
        switchHost(EnvType.Release);
        initHttp(AppContext.getContext());
    }

    private void switchHost(EnvType envType){
        // Outside debug builds the environment is forced to Release, so only masterHost can be
        // chosen.
        if(!DebugFlags.isDebug){
            envType = EnvType.Release;
        }
        switch(envType){
            // Dev maps to testHost, not to devHost.
            case Dev:
                currentHost = testHost;
                break;
            case Beta:
                currentHost = betaHost;
                break;
            case Release:
            default:
                currentHost = masterHost;
                break;
        }
    }

    private void scheduleRestart() {
        // After 200 ms this clears the login session, starts the app's launch activity and then
        // kills the current process, so the app comes back up in a fresh process.
        ThreadUtil.postDelayed(() -> {
            UserSession.INSTANCE.clearSession();
            restartApp(AppContext.getContext());
            android.os.Process.killProcess(android.os.Process.myPid());
        }, 200L);
    }

    /**
     * A null bean is ignored. Otherwise the cache is cleared, Renovace is reset with the config
     * class stored by init, and the bean is saved under the key the constructor reads, so it
     * survives a restart.
     */
    public void setDevelopBean(IMDevelopBean hostConfig){
        if(hostConfig == null){
            return;
        }
        developBean = hostConfig;
        devHost = developBean.getNew_main()+"/apit/";
        CacheManager.getInstance().clear();
        RenovaceInit.reset(defaultConfigClass);
        PrefsHelper.getInstance(PrefKeys.getSpName()).putString(PrefKeys.getHostConfigKey(), JsonUtil.toJson(hostConfig));
    }

    private void restartApp(Context context) {
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void initHttp(Context context){
        if(AppUtils.isMainProcess(context)){
            //只在主进程初始化http
            RenovaceConfig.successCode = 200;
            HttpInit.init(context,currentHost, defaultConfigClass, DebugFlags.isDebug);
        }
    }
}
