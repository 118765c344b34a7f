/*
 * Declares the contract for a tracked task result: read-only accessors for its file, transfer,
 * status, error and timing data, plus setters that return an AdResult. Nested interfaces cover a
 * numeric code source, a completion callback, control of a running task tied to a slot config and
 * parent result, and start/finish/cancel listeners.
 */
package ad.waterfall;

public interface AdResult {
	 public String getPath();
     public int getSize();
     public String getName();
     public String getUrl();
     public String getMimeType();
     public byte getFlags();
     public long getLength();
     public boolean isReady();
     public boolean isRunning();
     public boolean isDone();
     public boolean isCancelled();
     public boolean isAborted();
     public int getErrorCode();
     public Throwable getError();
     public int getResultCode();
     public CodeProvider getCode();
     public int getState();
     public int getProgress();
     public long getStartTime();
     public Object getData();
     public int getPriority();
     public int getRetryCount();
     public int getAttempts();
     public AdRequestParams getHeaders();
     /**
      * The setters return AdResult, which allows calls on one result to be chained.
      */
     public AdResult setRequestParams(AdRequestParams params);

     public AdResult setTag(String tag);

     public AdResult setTagFlag(String flag, boolean enable);

     public AdResult setLimit(int limit);

     public interface CodeProvider {
          public int getCodeValue();
     }
     public interface ResultCallback {
          public void onResult(AdResult ret);
     }

     public interface TaskAccessor {
          public void start();
          public void pause();
          public void resume();
          public void stop();
          public boolean isPaused();
          public Object getPayload();
          public boolean hasFlag(int flag);
          public boolean isLoaded();
          public int getIndex();
          public boolean isReady();
          public SlotSettings.SlotConfig getSlot();
          /**
           * Links a running task back to the AdResult it belongs to.
           */
          public AdResult getParent();
     }
     public interface StateListener {
          public void onStart();
          public void onFinish();
          public void onCancel();
     }
}
