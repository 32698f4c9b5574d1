/*
 * Holds the app's one Retrofit setup and hands out service proxies built from it on demand. A
 * static initializer picks a set of base URLs from a constant selector and passes most of them
 * through ServerConfig.url. BASE_URL is initialized after that block, so it holds the rewritten
 * API URL. getInstance builds the manager once, and the constructor configures the client,
 * converter and call adapters. Each getter creates its proxy on first call and reuses it, and
 * several getters just delegate to another.
 */
package com.dorsario.lock.network.service;

import com.squareup.okhttp.OkHttpClient;
import com.dorsario.baselib.network.HttpClientProvider;
import com.dorsario.lock.network.ServerConfig;
import com.dorsario.lock.network.ApiResponseCallAdapterFactory;
import com.dorsario.lock.network.interceptor.NetworkInterceptor;
import com.dorsario.lock.utils.GsonHolder;

import java.util.Arrays;
import java.util.List;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

/**
 * Field and getter names do not follow the proxy types: accountService holds a MessageService and
 * roomService an UnlockMessageService, for example. Go by the declared type when finding or adding
 * a service.
 */
public class ServiceManager {

    /**
     * volatile lets the unlocked check in getInstance see a fully constructed manager published by
     * another thread.
     */
    private static volatile ServiceManager instance;

    private Retrofit retrofit;
    private LockApiService apiService;
    private LockService deviceService;
    private ExternalApi doorService;
    private WeatherVisitorService homeService;
    private LabelService messageService;
    private UnlockMessageService roomService;
    private MessageService accountService;
    private AdService commonService;
    private WristbandService feedbackService;

    /**
     * Names the placeholder form key that LockApiService's argumentless calls send. Arrays.asList
     * gives a fixed-size list, so calling add or remove on it throws.
     */
    public static final List<String> emptyPostFields = Arrays.asList("empty_post_void_filed");

    public static String apiBaseUrl;
    public static String staticBaseUrl;
    public static String webappBaseUrl;
    public static String h5BaseUrl;
    public static String sipHost;
    public static String iotBaseUrl;

    static {
        // 按环境编号选择服务器地址
        switch (2) {
            // The selector is the constant 2, which matches neither case 0 nor case 3, so the
            // default branch sets the URLs. Changing the constant to 0 or 3 picks one of the other
            // sets.
            case 0:
                apiBaseUrl = "https://apitest.doorapp.example";
                staticBaseUrl = "https://statictest.doorapp.example";
                webappBaseUrl = "https://webapptest.doorapp.example";
                h5BaseUrl = "http://m.homeservice.example/h5test/";
                sipHost = "siptest.doorapp.example";
                iotBaseUrl = "https://testapi-iot.doorapp.example/";
                break;
            // This set mixes hosts: local API and static hosts, the test webapp and h5 addresses,
            // and the default sip and iot hosts.
            case 3:
                apiBaseUrl = "http://apilocal.doorapp.example";
                staticBaseUrl = "http://webapplocal.doorapp.example:8003";
                webappBaseUrl = "https://webapptest.doorapp.example";
                h5BaseUrl = "http://m.homeservice.example/h5test/";
                sipHost = "sip.doorapp.example";
                iotBaseUrl = "https://api-iot.doorapp.example/";
                break;
            default:
                apiBaseUrl = "https://api.doorapp.example";
                staticBaseUrl = "https://static.doorapp.example";
                webappBaseUrl = "https://webapp.doorapp.example";
                h5BaseUrl = "http://m.homeservice.example/h5/";
                sipHost = "sip.doorapp.example";
                iotBaseUrl = "https://api-iot.doorapp.example/";
                break;
        }
        // The system property ServerConfig.PROPERTY, when set, moves every host to that server.
        apiBaseUrl = ServerConfig.url(apiBaseUrl);
        staticBaseUrl = ServerConfig.url(staticBaseUrl);
        webappBaseUrl = ServerConfig.url(webappBaseUrl);
        h5BaseUrl = ServerConfig.url(h5BaseUrl);
        // sipHost is a bare host name rather than a URL, and it is the one address not passed
        // through ServerConfig.url.
        iotBaseUrl = ServerConfig.url(iotBaseUrl);
    }

    /** The API host, e.g. for uploads made outside Retrofit. */
    public static final String BASE_URL = apiBaseUrl;

    public static ServiceManager getInstance() {

        if (instance == null) {
            synchronized (ServiceManager.class) {
                // Second check under the lock. Two threads can pass the first check together, and
                // only the first to enter builds the manager.
                if (instance == null) {
                    instance = new ServiceManager();
                }
            }
        }

        return instance;
    }

    private ServiceManager() {
        initClient();
    }

    private void initClient() {

        NetworkInterceptor interceptor = new NetworkInterceptor();

        // 复制基础客户端后再添加拦截器
        OkHttpClient client = HttpClientProvider.getClient().clone();
        // A network interceptor runs once per network request, including redirects and retries,
        // and is skipped for cache hits. Because the client is a clone, the shared base client
        // keeps its own interceptor lists.
        client.networkInterceptors().add(interceptor);
        // Added as an application interceptor, it runs once per call before any connection is
        // made, so the request it returns is what the network interceptor sees.
        client.interceptors().add(ServerConfig.hostRewriter());

        // Retrofit consults call adapter factories in registration order.
        // ApiResponseCallAdapterFactory therefore gets first claim on each return type, and
        // RxJavaCallAdapterFactory handles the ones it declines.
        retrofit = new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonHolder.getGson()))
                .addCallAdapterFactory(ApiResponseCallAdapterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * Creates the proxy on first call and caches it; getLockApiService returns this same object.
     */
    public LockApiService getApiService() {
        if (apiService == null) {
            apiService = retrofit.create(LockApiService.class);
        }
        return apiService;
    }

    public LockService getDeviceService() {
        if (deviceService == null) {
            deviceService = retrofit.create(LockService.class);
        }
        return deviceService;
    }

    public ExternalApi getDoorService() {
        if (doorService == null) {
            doorService = retrofit.create(ExternalApi.class);
        }
        return doorService;
    }

    public WeatherVisitorService getHomeService() {
        if (homeService == null) {
            homeService = retrofit.create(WeatherVisitorService.class);
        }
        return homeService;
    }

    public UnlockMessageService getRoomService() {
        if (roomService == null) {
            roomService = retrofit.create(UnlockMessageService.class);
        }
        return roomService;
    }

    public LabelService getMessageService() {
        if (messageService == null) {
            messageService = retrofit.create(LabelService.class);
        }
        return messageService;
    }

    public MessageService getAccountService() {
        if (accountService == null) {
            accountService = retrofit.create(MessageService.class);
        }
        return accountService;
    }

    public AdService getCommonService() {
        if (commonService == null) {
            commonService = retrofit.create(AdService.class);
        }
        return commonService;
    }

    /**
     * Returns the same cached LockService as getDeviceService, just as getVisitorService,
     * getLockApiService and getLabelService return their targets' proxies.
     */
    public LockService getKeyService() {
        return getDeviceService();
    }

    public WeatherVisitorService getVisitorService() {
        return getHomeService();
    }

    public LockApiService getLockApiService() {
        return getApiService();
    }

    public LabelService getLabelService() {
        return getMessageService();
    }

    public WristbandService getFeedbackService() {
        if (feedbackService == null) {
            feedbackService = retrofit.create(WristbandService.class);
        }
        return feedbackService;
    }
}
