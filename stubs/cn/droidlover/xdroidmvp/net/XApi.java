// Stand-in for the XDroidMvp library (not served by any registry): only the members this app calls.
package cn.droidlover.xdroidmvp.net;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds one Retrofit per base URL (gson replies, optional RxJava2 calls) and the transformers
 * that API streams are composed with.
 */
public class XApi {

    private static final long CONNECT_TIMEOUT_SECONDS = 30;
    private static final long READ_TIMEOUT_SECONDS = 30;

    private static XApi instance;

    private final Map<String, Retrofit> retrofitMap = new HashMap<>();
    private OkHttpClient client;

    private XApi() {
    }

    public static synchronized XApi getInstance() {
        if (instance == null) {
            instance = new XApi();
        }
        return instance;
    }

    /**
     * The Retrofit for baseUrl, made on first use. useRx adds the RxJava2 call adapter, so
     * services may return Flowable.
     */
    public synchronized Retrofit getRetrofit(String baseUrl, boolean useRx) {
        String key = baseUrl + "#" + useRx;
        Retrofit retrofit = retrofitMap.get(key);
        if (retrofit == null) {
            if (client == null) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .build();
            }
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create());
            if (useRx) {
                builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            }
            retrofit = builder.build();
            retrofitMap.put(key, retrofit);
        }
        return retrofit;
    }

    /**
     * Turns a missing reply into a NetError. A reply that is there goes on as it is: the caller
     * reads its isSuccess() and error message itself.
     */
    public static <T extends IModel> FlowableTransformer<T, T> getApiTransformer() {
        // Only a null reply becomes an error here. XDroidMvp also fails the stream with a NetError
        // when the reply's isNull, isAuthError or isBizError is true.
        return upstream -> upstream.flatMap(model -> {
            if (model == null) {
                return Flowable.error(new NetError("没有数据", NetError.NoDataError));
            }
            return Flowable.just(model);
        });
    }

    /**
     * Requests run on the io scheduler; results arrive on the main thread.
     */
    public static <T> FlowableTransformer<T, T> getScheduler() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
