/*
 * Retrofit call adapter factory that removes the server's response envelope from Rx service
 * methods. get decides for each service method whether to act. It then asks the next adapter in
 * Retrofit's chain for an Observable of the wrapped type, so the converter parses the full
 * envelope. adapt maps each envelope to its data, or to an error, through the shared UNWRAP
 * function.
 */
package com.dorsario.lock.network;

import com.dorsario.component.bean.ApiResponse;
import com.dorsario.component.bean.TaskException;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit.Call;
import retrofit.CallAdapter;
import retrofit.Response;
import retrofit.Result;
import retrofit.Retrofit;
import rx.Observable;
import rx.functions.Func1;

/**
 * Lets a service method return Observable&lt;Data&gt; for a reply in the ApiResponse envelope: the
 * body is read as ApiResponse&lt;Data&gt;, the clock is synced from it, and Data is emitted when
 * ErrorCode is 0 or more; otherwise a TaskException(ErrorCode, Message) is the error. Methods that
 * return ApiResponse, Response, Result or ResponseBody are left to the next factory.
 */
public final class ApiResponseCallAdapterFactory implements CallAdapter.Factory {

    public static ApiResponseCallAdapterFactory create() {
        return new ApiResponseCallAdapterFactory();
    }

    private ApiResponseCallAdapterFactory() {
    }

    @Override
    public CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null hands the method to the next factory; a raw Observable with no type
        // argument is not handled here.
        if (!(returnType instanceof ParameterizedType)
                || ((ParameterizedType) returnType).getRawType() != Observable.class) {
            return null;
        }
        Type dataType = ((ParameterizedType) returnType).getActualTypeArguments()[0];
        Class<?> rawData = TypeToken.get(dataType).getRawType();
        // Methods that ask for these types want the reply as it is, so they are not wrapped.
        if (rawData == ApiResponse.class || rawData == Response.class || rawData == Result.class
                || rawData == ResponseBody.class) {
            return null;
        }
        // For Observable<User> this builds ApiResponse<User> and then
        // Observable<ApiResponse<User>>. nextCallAdapter skips this factory, so it does not call
        // itself again.
        Type envelope = $Gson$Types.newParameterizedTypeWithOwner(null, ApiResponse.class, dataType);
        Type observableType = $Gson$Types.newParameterizedTypeWithOwner(null, Observable.class, envelope);
        final CallAdapter<?> delegate = retrofit.nextCallAdapter(this, observableType, annotations);
        return new CallAdapter<Observable<?>>() {
            @Override
            public Type responseType() {
                // The envelope type, so the converter reads ApiResponse<Data> and not Data alone.
                return delegate.responseType();
            }

            @Override
            public <R> Observable<?> adapt(Call<R> call) {
                Observable<ApiResponse<Object>> responses = (Observable<ApiResponse<Object>>) delegate.adapt(call);
                return responses.flatMap(UNWRAP);
            }
        };
    }

    private static final Func1<ApiResponse<Object>, Observable<Object>> UNWRAP = new Func1<ApiResponse<Object>, Observable<Object>>() {
        @Override
        public Observable<Object> call(ApiResponse<Object> response) {
            // The clock is synced before the result is checked, so failed replies update it too.
            response.syncServerTime();
            if (response.isSuccess()) {
                return Observable.just(response.data);
            }
            // A failed envelope ends the stream with a TaskException holding the server's code and
            // message instead of emitting data.
            return Observable.error(new TaskException(response.errorCode, response.message));
        }
    };
}
