/*
 * Shows the activity_dev_loaders layout in onCreate and does nothing else. Inside it,
 * CustomLoaders is a raw-typed AsyncTaskLoader. Apart from loadInBackground, its overrides only
 * call the superclass, so its loading, cancel, reset and content-change behaviour is the library's
 * own. Because loadInBackground returns null, any load run through this loader ends with a null
 * result.
 */
package com.norrolio.testamcatlib.dev;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.content.AsyncTaskLoader;

import com.norrolio.testamcatlib.R;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class DevLoaders extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_loaders);
    }

    /**
     * An inner, non-static class, so each instance holds a reference to the enclosing DevLoaders
     * activity; because the type is raw, results are plain Object.
     */
    class CustomLoaders  extends AsyncTaskLoader{


        public CustomLoaders(Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
        }

        @Override
        protected void onStopLoading() {
            super.onStopLoading();
        }

        @Override
        protected void onForceLoad() {
            super.onForceLoad();
        }

        @Override
        protected boolean onCancelLoad() {
            return super.onCancelLoad();
        }

        @Override
        public void onCanceled(Object data) {
            super.onCanceled(data);
        }

        @Override
        protected Object onLoadInBackground() {
            // The library version of this method calls loadInBackground, so it also yields null
            // here.
            return super.onLoadInBackground();
        }

        @Override
        public void cancelLoadInBackground() {
            super.cancelLoadInBackground();
        }

        @Override
        public boolean isLoadInBackgroundCanceled() {
            return super.isLoadInBackgroundCanceled();
        }

        @Override
        public void waitForLoader() {
            super.waitForLoader();
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            super.dump(prefix, fd, writer, args);
        }

        /**
         * The superclass starts a new load if the loader is started; otherwise it only marks the
         * content as changed for takeContentChanged.
         */
        @Override
        public void onContentChanged() {
            super.onContentChanged();
        }

        @Override
        public void rollbackContentChanged() {
            super.rollbackContentChanged();
        }

        @Override
        public void commitContentChanged() {
            super.commitContentChanged();
        }

        @Override
        public boolean takeContentChanged() {
            // Returns whether the content changed since the last call, and clears that flag.
            return super.takeContentChanged();
        }

        @Override
        protected void onReset() {
            super.onReset();
        }

        /**
         * reset calls onReset; after that the loader can be started again.
         */
        @Override
        public void reset() {
            super.reset();
        }

        @Override
        protected void onAbandon() {
            super.onAbandon();
        }

        @Override
        public void abandon() {
            super.abandon();
        }

        @Override
        public void stopLoading() {
            super.stopLoading();
        }

        @Override
        public void forceLoad() {
            super.forceLoad();
        }

        @Override
        public boolean cancelLoad() {
            return super.cancelLoad();
        }

        @Override
        public boolean isReset() {
            return super.isReset();
        }

        @Override
        public boolean isAbandoned() {
            return super.isAbandoned();
        }

        @Override
        public boolean isStarted() {
            return super.isStarted();
        }

        @Override
        public int getId() {
            return super.getId();
        }

        @Override
        public Context getContext() {
            return super.getContext();
        }

        @Override
        public void deliverCancellation() {
            super.deliverCancellation();
        }

        /**
         * The only method with its own body: it does no work and hands null on as the result of
         * the load.
         */
        @Override
        public Object loadInBackground() {
            return null;
        }
    }

}
