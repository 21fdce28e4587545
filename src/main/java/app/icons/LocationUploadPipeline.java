/*
 * Runs the upload stages of a location request through the strategy manager and a network client.
 * runUpload applies the "before_upload" strategy, submits its context, and turns the response into
 * either a success string or a ResultError. It then decodes the string, parses it into a DataModel
 * stored on the request, and applies the "after_upload" strategy with the same hook recorder.
 * isSessionValid is checked between steps, so an invalidated session stops the pipeline with a
 * session_invalidated error. runBeforeLocation applies the "before_loc" strategy on its own.
 */
package app.icons;

import kotlin.jvm.internal.Ref;

import com.bytedance.bpea.basics.Cert;
import com.bytedance.i18n.location.api.LocationData;
import com.bytedance.i18n.location.core.network.model.response.DataModel;
import com.bytedance.i18n.location.core.network.model.response.ResponseModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function5;

public final class LocationUploadPipeline {
    public final Function2<LocationOptions, LocationData, LocationData> locationSelector;
    public final Function5<Cert, Long, Float, Function2<? super LocationData, ? super Long, Unit>, Function0<Unit>, LocationHandle> locationFactory;
    public final NetworkClient networkClient;
    public final Function1<Cert, LocationOptions> requestBuilder;
    public final StrategyManager uploader;

    public final TypedHolder<Unit> runUpload(LocationContext request, Function0<Boolean> isSessionValid) {
        if (!isSessionValid.invoke()) {
            return sessionInvalidated("before_upload");
        }
        StrategyManager strategyManager = this.uploader;
        UploadHookRecorder hookRecorder = new UploadHookRecorder();
        // One UploadHookRecorder is shared by both the before and after stages.
        StrategyResult beforeUpload = strategyManager.applyStrategies("before_upload", request, hookRecorder);
        if (beforeUpload.hasError()) {
            return failureOf(beforeUpload, "before_upload");
        }
        if (!isSessionValid.invoke()) {
            return sessionInvalidated("before_upload");
        }
        NetworkClient client = this.networkClient;
        LocationContext uploadRequest = beforeUpload.context;
        // Holds the failure reported when no usable response arrives
        Ref.ObjectRef failure = new Ref.ObjectRef();
        // Starts as the max-retry error, which is the result when submit returns null.
        failure.element = new ResultError("before_upload", -10000, "Reached max retry times", ErrorSource.NETWORK);
        ResponseModel responseModel = client.submitLocation(uploadRequest, isSessionValid);
        String responseData = null;
        if (responseModel != null) {
            FailureRecorder failureRecorder = new FailureRecorder(failure);
            int errCode = responseModel.errCode;
            String data;
            if (errCode == 0 && (data = responseModel.data) != null) {
                responseData = data;
            } else {
                // A zero code reaching this branch means data was null, so the code is replaced by
                // -9999.
                Integer nonZeroCode = errCode;
                if (nonZeroCode.intValue() == 0) {
                    nonZeroCode = null;
                }
                // Example: errCode 0 with null data gives code -9999 and origin "response", while
                // errCode 401 gives code 401 and origin "server".
                int code = nonZeroCode != null ? nonZeroCode.intValue() : -9999;
                String errMsg = responseModel.errMsg;
                String message = errMsg == null ? "Response deserialize failed" : errMsg;
                ErrorSource errorSource = ErrorSource.RESPONSE;
                int responseErrCode = responseModel.errCode;
                String origin = responseErrCode != 0 && responseErrCode != -9999 ? "server" : "response";
                // FailureRecorder wraps the failure holder, and the holder's element is what the
                // error branch below returns.
                failureRecorder.invoke(new ResultError("after_upload", code, message, errorSource, origin));
            }
        }
        TypedHolder responseResult;
        if (!isSessionValid.invoke()) {
            // This check after submit uses code -10000, not the -999 that sessionInvalidated
            // gives.
            responseResult = new ResultError("before_upload", -10000, "session_invalidated", null);
        } else if (responseData != null) {
            responseResult = new ResultSuccess<>(responseData);
        } else {
            responseResult = (TypedHolder) failure.element;
        }
        if (responseResult instanceof ResultError) {
            return responseResult;
        }
        if (!isSessionValid.invoke()) {
            return sessionInvalidated("after_upload");
        }
        // The raw response string is decoded before JSON parsing, and a null result from either
        // decoding or parsing gives a -9999 "after_upload" error.
        String decoded = StringCodec.decode(2, (String) ((ResultSuccess) responseResult).value);
        if (decoded == null) {
            return new ResultError("after_upload", -9999, "response_decode_failed", ErrorSource.RESPONSE);
        }
        LocationContext context = beforeUpload.context;
        DataModel dataModel = DataModelParser.fromJsonString(decoded);
        if (dataModel == null) {
            return new ResultError("after_upload", -9999, "response_parse_failed", ErrorSource.RESPONSE);
        }
        // context is the same object that afterRequest reads below, so the after_upload strategy
        // sees the parsed model.
        context.dataModel = dataModel;
        if (!isSessionValid.invoke()) {
            return sessionInvalidated("after_upload");
        }
        StrategyManager afterStrategyManager = this.uploader;
        LocationContext afterRequest = beforeUpload.context;
        StrategyResult afterUpload = afterStrategyManager.applyStrategies("after_upload", afterRequest, hookRecorder);
        if (afterUpload.hasError()) {
            return failureOf(afterUpload, "after_upload");
        }
        return new ResultSuccess<>(Unit.INSTANCE);
    }

    public LocationUploadPipeline(StrategyManager uploader, NetworkClient networkClient, Function2<? super LocationOptions, ? super LocationData, LocationData> locationSelector,
            Function5<? super Cert, ? super Long, ? super Float, ? super Function2<? super LocationData, ? super Long, Unit>, ? super Function0<Unit>, ? extends LocationHandle> locationFactory,
            Function1<? super Cert, LocationOptions> requestBuilder) {
        this.uploader = uploader;
        this.networkClient = networkClient;
        this.locationSelector = (Function2<LocationOptions, LocationData, LocationData>) locationSelector;
        this.locationFactory = (Function5<Cert, Long, Float, Function2<? super LocationData, ? super Long, Unit>, Function0<Unit>, LocationHandle>) (Function5) locationFactory;
        this.requestBuilder = (Function1<Cert, LocationOptions>) requestBuilder;
    }

    public final TypedHolder<LocationContext> runBeforeLocation(LocationContext request) {
        // A fresh UploadHookRecorder is used here, separate from the upload's hook recorder.
        StrategyResult strategyResult = this.uploader.applyStrategies("before_loc", request, new UploadHookRecorder());
        if (strategyResult.hasError()) {
            return failureOf(strategyResult, "before_loc");
        }
        LocationContext context = strategyResult.context;
        LocationOptions options = context.options;
        if (options != null) {
            // On success, the options' maxAge is set to 0, and a context without options passes
            // through unchanged.
            options.maxAge = 0L;
        }
        return new ResultSuccess<>(context);
    }

    public static ResultError sessionInvalidated(String stage) {
        // Shared session error with code -999 for the given stage.
        return new ResultError(stage, -999, "session_invalidated", null);
    }

    public static ResultError failureOf(StrategyResult strategyResult, String stage) {
        // Copies the strategy's error code and message and tags them with the stage name.
        return new ResultError(stage, strategyResult.errCode, strategyResult.errMsg, null);
    }
}
