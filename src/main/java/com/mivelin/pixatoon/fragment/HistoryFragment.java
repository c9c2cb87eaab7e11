/*
 * Shows the signed-in user's history entries in a list with an empty-state panel and a banner ad,
 * following the same flow as GroupFragment. onCreateView creates the UserSession and finds the
 * views, resets AppConfig.adShown, then calls loadHistory when online and not blocked. loadHistory
 * posts the user id and handles the callback in one of three ways: it fills historyList and a
 * HistoryAdapter, shows the empty panel, or, on an "01" ex code, shows a toast, clears the session
 * and opens LoginActivity. Exceptions on the list path are caught and dropped.
 */
package com.mivelin.pixatoon.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.mivelin.pixatoon.adapter.HistoryAdapter;
import com.mivelin.pixatoon.api.ApiInterface;
import com.mivelin.pixatoon.cartoon.activity.LoginActivity;
import com.mivelin.pixatoon.cartoon.helper.AppConfig;
import com.mivelin.pixatoon.cartoon.helper.TaskCounter;
import com.mivelin.pixatoon.cartoon.helper.UserSession;
import com.mivelin.pixatoon.cartoon.model.HistoryRequest;
import com.mivelin.pixatoon.cartoon.model.HistoryResponce;
import com.mivelin.pixatoon.config.AdIds;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import kotlin.text.StringsKt;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.photoseff.effects.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class HistoryFragment extends BaseApiFragment {

    private UserSession session;

    private ListView listView;

    private LinearLayout emptyLayout;

    private AdIds adHelper;

    private LinearLayout adLayout;

    private HashMap cache;

    /**
     * Cleared on every 200 response before the size check, so an empty response also drops earlier
     * rows. Each HistoryAdapter built in the callback wraps this list.
     */
    private final ArrayList<HistoryResponce> historyList = new ArrayList();

    /**
     * Needs session set by onCreateView, and throws before sending if it is null. The HUD is kept
     * in hudRef so the callback can reach it.
     */
    private void loadHistory() {
        ObjectRef hudRef = new ObjectRef();
        KProgressHUD progressHud = KProgressHUD.create(this.requireContext());
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.a(false);
        progressHud.b(this.getResources().getColor(R.color.background));
        progressHud.a(2);
        progressHud.a(0.5F);
        progressHud.c();
        hudRef.element = progressHud;
        ApiInterface api = this.apiService();
        HistoryRequest request = new HistoryRequest();
        UserSession userSession = this.session;
        if (userSession != null) {
            request.setuid(userSession.getUserId());
            // The callback runs later on the main thread, and loadHistory returns right after
            // enqueue.
            api.getHistory(request).enqueue(new Callback<HistoryResponce>() {

                @Override
                public void onResponse(Call<HistoryResponce> call, Response<HistoryResponce> response) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(response, "response");
                    ((KProgressHUD) hudRef.element).a();
                    // A null from response.body(), as with an error status, ends the callback with
                    // no change to the views.
                    HistoryResponce body = response.body();
                    if (body == null) {
                        return;
                    }
                    // getEx() picks the path: null goes to list handling, and any other value goes
                    // to the logout check.
                    String ex = body.getEx();
                    if (ex == null) {
                        // Every throwNpe inside this try is caught by the empty catch below, as is
                        // any NullPointerException from a null getWdAppealLists(). Either way the
                        // callback ends silently.
                        try {
                            // Any other value from response.code() ends the callback with no change
                            // to the views.
                            if (response.code() == 200) {
                                // Unlike GroupFragment, the list is cleared before the size check,
                                // so a response with zero entries empties historyList too.
                                HistoryFragment.this.historyList.clear();
                                body = response.body();
                                if (body != null) {
                                    // getWdAppealLists() is not null-checked. A null list throws
                                    // here and the catch swallows it, so both views keep their
                                    // state.
                                    if (body.getWdAppealLists().size() > 0) {
                                        LinearLayout layout = HistoryFragment.this.emptyLayout;
                                        if (layout != null) {
                                            layout.setVisibility(View.GONE);
                                            ListView view = HistoryFragment.this.listView;
                                            if (view != null) {
                                                view.setVisibility(View.VISIBLE);
                                                body = response.body();
                                                if (body != null) {
                                                    HistoryResponce responce;
                                                    // The loop bound is re-read through response.body()
                                                    // on each pass, but it returns the same body, so the
                                                    // count stays fixed. For 3 entries, historyList gets
                                                    // 3 wrappers, each holding the whole list, and the
                                                    // adapter is set 3 times.
                                                    for (int i = 0; i < body.getWdAppealLists().size(); ++i) {
                                                        responce = new HistoryResponce();
                                                        body = response.body();
                                                        if (body != null) {
                                                            responce.setWdAppealLists(body.getWdAppealLists());
                                                            HistoryFragment.this.historyList.add(responce);
                                                            // There is no getActivity() check here. If the
                                                            // fragment has detached, requireContext() throws
                                                            // IllegalStateException after the entry was added,
                                                            // and the catch absorbs it.
                                                            Context context = HistoryFragment.this.requireContext();
                                                            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                                                            ArrayList list = HistoryFragment.this.historyList;
                                                            // Each pass sets a fresh adapter over the same
                                                            // historyList, and the one from the last pass stays.
                                                            HistoryAdapter adapter = new HistoryAdapter(context, R.layout.row_wallet_history, list);
                                                            view = HistoryFragment.this.listView;
                                                            if (view == null) {
                                                                Intrinsics.throwNpe();
                                                                throw null;
                                                            }

                                                            view.setAdapter(adapter);
                                                        } else {
                                                            Intrinsics.throwNpe();
                                                            throw null;
                                                        }
                                                    }

                                                    return;
                                                } else {
                                                    Intrinsics.throwNpe();
                                                    throw null;
                                                }
                                            } else {
                                                Intrinsics.throwNpe();
                                                throw null;
                                            }
                                        } else {
                                            Intrinsics.throwNpe();
                                            throw null;
                                        }
                                    } else {
                                        // With zero entries, the empty panel is made visible and
                                        // the list hidden. historyList was already cleared above.
                                        LinearLayout layout = HistoryFragment.this.emptyLayout;
                                        if (layout != null) {
                                            layout.setVisibility(View.VISIBLE);
                                            ListView view = HistoryFragment.this.listView;
                                            if (view != null) {
                                                view.setVisibility(View.GONE);
                                                return;
                                            }
                                            Intrinsics.throwNpe();
                                            throw null;
                                        }
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        // Only an ex that passes the "01" check leads to logout, and only while the
                        // fragment is attached. Any other non-null ex ends the callback without a
                        // message.
                        if (StringsKt.equals(ex, "01", true) && isAdded()) {
                            // The toast uses getActivity() as its context before the session is
                            // cleared. This branch runs outside the try, so a null session or
                            // activity throws out of the callback.
                            Toast.makeText(HistoryFragment.this.getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                            UserSession userSession = HistoryFragment.this.session;
                            if (userSession == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                            userSession.clearSession();
                            FragmentActivity activity = HistoryFragment.this.getActivity();
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // With CLEAR_TOP and NEW_TASK, activities above an existing
                            // LoginActivity are cleared. finish() below closes the hosting
                            // activity so Back cannot return to it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            HistoryFragment.this.startActivity(intent);
                            activity = HistoryFragment.this.getActivity();
                            if (activity != null) {
                                activity.finish();
                            } else {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<HistoryResponce> call, Throwable t) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(t, "t");
                    // A toast appears only for the exact unreachable-network text, compared
                    // ignoring case. Every other failure ends after the cancel and the HUD call,
                    // without any message.
                    call.cancel();
                    ((KProgressHUD) hudRef.element).a();
                    if (isAdded() && StringsKt.equals(t.toString(), "java.net.SocketException: Network is unreachable", true)) {
                        Toast.makeText(HistoryFragment.this.requireContext(), "Network is Unreachable", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    public void onDestroyView() {
        // The superclass already calls clearCache, so it runs twice. The second call finds the map
        // empty and does nothing.
        super.onDestroyView();
        clearCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view;
        view = inflater.inflate(R.layout.fragment_history, container, false);

        Context ctx = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(ctx, "requireContext()");

        // Created before anything else in onCreateView, so loadHistory below finds it set.
        this.session = new UserSession(ctx);

        Context ct = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(ct, "requireContext()");
        new TaskCounter(ct);
        // list_his and li_empty must be found before loadHistory, because its callback switches
        // their visibility.
        this.listView = (ListView) view.findViewById(R.id.list_his);
        this.emptyLayout = (LinearLayout) view.findViewById(R.id.li_empty);

        this.adLayout = (LinearLayout) view.findViewById(R.id.li_ads);
        this.adHelper = new AdIds(this.getActivity());
        adHelper.loadBanner(this.adLayout);
        // Reset to false each time the view is created, right after loadBanner is called.
        AppConfig.adShown = false;


        Context networkContext = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(networkContext, "requireContext()");
        // Offline, no request is made and a short toast appears, so the views keep their
        // layout-defined visibility.
        if (AppConfig.isNetworkAvailable(networkContext)) {
            if (isAdded()) {
                this.getActivity();
            }

            // A true isLoadingBlocked() skips the request without any message.
            if (!AppConfig.Companion.isLoadingBlocked()) {
                this.loadHistory();
            }
        } else {
            Toast.makeText(this.getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void clearCache() {
        // Clears the map in place when it is non-null, so repeated calls are harmless.
        HashMap cache = this.cache;
        if (cache != null) {
            cache.clear();
        }
    }
}
