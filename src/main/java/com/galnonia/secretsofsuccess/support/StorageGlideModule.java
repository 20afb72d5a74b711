/*
 * Glide calls registerComponents once, and it appends a loader factory for StorageReference
 * models. Each load then gets LoadData keyed by the reference, plus a Fetcher that downloads the
 * object's bytes with getBytes and hands them to Glide as an in-memory stream. Success and failure
 * arrive through the task listeners and go straight to Glide's callback.
 */
package com.galnonia.secretsofsuccess.support;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Lets Glide load a storage reference (the story images): the manifest names this module, and its
 * loader downloads the reference's bytes.
 */
public class StorageGlideModule implements GlideModule {
    /** The largest image the app downloads from storage. */
    static final long MAX_IMAGE_BYTES = 1024 * 1024;

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // append places this loader after the ones Glide registers itself, and it covers only
        // StorageReference to InputStream.
        registry.append(StorageReference.class, InputStream.class, new ModelLoaderFactory<StorageReference, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<StorageReference, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
                return new ModelLoader<StorageReference, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(@NonNull StorageReference reference, int width, int height, @NonNull Options options) {
                        // The reference itself is the cache key, so a later load of an equal
                        // reference can be served from Glide's caches instead of being downloaded
                        // again.
                        return new LoadData<>(new ObjectKey(reference), new Fetcher(reference));
                    }

                    @Override
                    public boolean handles(@NonNull StorageReference reference) {
                        // Accepts every reference; no check is made on its path.
                        return true;
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }

    static class Fetcher implements DataFetcher<InputStream> {
        private final StorageReference reference;

        Fetcher(StorageReference reference) {
            this.reference = reference;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            // getBytes fails, and so reaches onLoadFailed, when the object is larger than
            // MAX_IMAGE_BYTES, which is 1024 * 1024 = 1,048,576 bytes.
            reference.getBytes(MAX_IMAGE_BYTES)
                    .addOnSuccessListener(bytes -> callback.onDataReady(new ByteArrayInputStream(bytes)))
                    .addOnFailureListener(callback::onLoadFailed);
        }

        /**
         * Nothing to close: the stream wraps a byte array that is already in memory.
         */
        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // Marks the data as fetched over the network, which Glide's disk cache strategy takes
            // into account when deciding what to keep.
            return DataSource.REMOTE;
        }
    }
}
