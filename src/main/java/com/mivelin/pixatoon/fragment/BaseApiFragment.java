/*
 * Gives the app's list fragments a Retrofit ApiInterface built from AppConfig's base URL with Gson
 * conversion. onDestroyView() then calls clearCache(), whose base version throws a
 * NullPointerException, so every subclass here overrides it.
 */
package com.mivelin.pixatoon.fragment;

import androidx.fragment.app.Fragment;

import com.mivelin.pixatoon.api.ApiInterface;
import com.mivelin.pixatoon.cartoon.helper.AppConfig;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;

public class BaseApiFragment extends Fragment {

    /**
     * Builds a new Retrofit instance and proxy on every call, and keeps nothing between calls.
     */
    public final ApiInterface apiService() {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(AppConfig.Companion.getBaseUrl());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = retrofitBuilder.build();

        return retrofit.create(ApiInterface.class);
    }

    // Subclasses that keep a view cache override this.
    public void clearCache() {
        throw null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }
}
