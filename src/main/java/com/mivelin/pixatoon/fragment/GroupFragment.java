/*
 * Shows the signed-in user's groups in a list, with an empty-state panel and a banner ad.
 * onCreateView finds both views and creates the UserSession, then calls loadGroups when the
 * network is up and AppConfig does not block loading, so all three fields are set before any
 * request goes out. loadGroups posts the user id through apiService() and handles the Retrofit
 * callback in one of three ways: it fills groupList and the list adapter, swaps to the empty
 * panel, or, on an "01" ex code, clears the session and opens LoginActivity. Exceptions on the
 * list path are caught and dropped, so the callback ends without any message.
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

import com.mivelin.pixatoon.adapter.GroupAdapter;
import com.mivelin.pixatoon.api.ApiInterface;
import com.mivelin.pixatoon.cartoon.activity.LoginActivity;
import com.mivelin.pixatoon.cartoon.helper.AppConfig;
import com.mivelin.pixatoon.cartoon.helper.TaskCounter;
import com.mivelin.pixatoon.cartoon.helper.UserSession;
import com.mivelin.pixatoon.cartoon.model.GroupRequest;
import com.mivelin.pixatoon.cartoon.model.GroupResponce;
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
import java.util.List;

public final class GroupFragment extends BaseApiFragment {

    /**
     * Set in onCreateView. loadGroups throws a NullPointerException if it runs while this is still
     * null.
     */
    private UserSession session;

    /**
     * The list_group view: made visible and given an adapter when the response has children,
     * hidden when it has none.
     */
    private ListView listView;

    /**
     * The li_empty panel, shown in the opposite case to listView: visible only when the response
     * has zero children.
     */
    private LinearLayout emptyLayout;

    private AdIds adHelper;

    private LinearLayout adLayout;

    private HashMap cache;

    /**
     * Backing list shared by every GroupAdapter built in the callback. It is cleared only when a
     * 200 response has children, so an empty response keeps the earlier rows here while the list
     * view is hidden.
     */
    private final ArrayList<GroupResponce> groupList = new ArrayList<>();

    /**
     * Enqueues a single getGroups call after setting up the HUD. Retrofit runs the callback later,
     * so loadGroups returns before any view changes.
     */
    private void loadGroups() {
        // The anonymous callback reaches the HUD through hudRef.element, so the HUD is stored
        // there before enqueue.
        ObjectRef hudRef = new ObjectRef();
        KProgressHUD progressHud = KProgressHUD.create(this.requireContext());
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.b(this.getResources().getColor(R.color.background));
        progressHud.a(false);
        progressHud.a(2);
        progressHud.a(0.5F);
        progressHud.c();
        hudRef.element = progressHud;
        ApiInterface api = this.apiService();
        GroupRequest request = new GroupRequest();
        UserSession userSession = this.session;
        if (userSession != null) {
            // The request carries only the user id read from the session.
            request.setuid(userSession.getUserId());
            // enqueue is asynchronous. On Android, Retrofit delivers onResponse and onFailure on
            // the main thread, which is why they can touch views directly.
            api.getGroups(request).enqueue(new Callback<GroupResponce>() {

                @Override
                public void onResponse(Call<GroupResponce> call, Response<GroupResponce>
                        response) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(response, "response");
                    ((KProgressHUD) hudRef.element).a();
                    // A null from response.body(), as with an error status, ends the callback with
                    // no change to the views.
                    GroupResponce body = response.body();
                    if (body == null) {
                        return;
                    }
                    // A null ex selects the list path. A non-null ex goes to the "01" logout check
                    // in the else branch.
                    String ex = body.getEx$app_release();
                    if (ex == null) {
                        // Every throwNpe and throw null inside this try raises a
                        // NullPointerException, and the empty catch below absorbs it. A missing
                        // view or list therefore ends the callback without any visible error.
                        try {
                            // Any other value from response.code() ends the callback with no change
                            // to the views.
                            if (response.code() == 200) {
                                // body is re-read from response.body() at each level. Retrofit's
                                // Response returns the same converted object each time, so every
                                // read sees the same data.
                                body = response.body();
                                if (body != null) {
                                    // If getChilds$app_release() is null, control
                                    // falls through to the throw after these blocks. The catch
                                    // swallows it, so neither view is switched.
                                    if (body.getChilds$app_release() != null) {
                                        body = response.body();
                                        if (body != null) {
                                            List<GroupResponce.Childs> childs = body
                                                    .getChilds$app_release();
                                            if (childs != null) {
                                                if (childs.size() > 0) {
                                                    // Order matters here. emptyLayout is hidden before
                                                    // listView is checked, so a null listView leaves the
                                                    // panel already gone when the catch swallows the
                                                    // error.
                                                    LinearLayout layout = GroupFragment.this.emptyLayout;
                                                    if (layout != null) {
                                                        layout
                                                                .setVisibility(View.GONE);
                                                        ListView
                                                                view =
                                                                GroupFragment.this.listView;
                                                        if (view != null) {
                                                            view
                                                                    .setVisibility(View.VISIBLE);
                                                            body = response.body();
                                                            if (body != null) {
                                                                List
                                                                        list =
                                                                        body
                                                                                .getChilds$app_release();
                                                                if (list != null) {
                                                                    int i = 0;
                                                                    GroupFragment.this.groupList.clear();

                                                                    // groupList is cleared first, so a repeat load
                                                                    // replaces the rows. The loop adds one
                                                                    // wrapper per child, each holding the whole childs
                                                                    // list. For example, 4 children add 4 entries and
                                                                    // set the adapter 4 times.
                                                                    for (int size = list
                                                                                .size();
                                                                         i < size;
                                                                         ++i) {
                                                                        GroupResponce
                                                                                groupResponce =
                                                                                new GroupResponce();
                                                                        body =
                                                                                response
                                                                                        .body();
                                                                        if (body != null) {
                                                                            groupResponce
                                                                                    .setChilds$app_release(body
                                                                                            .getChilds$app_release());
                                                                            GroupFragment.this.groupList
                                                                                    .add(groupResponce);
                                                                            // An adapter is built only while the fragment has an
                                                                            // activity. If it detaches mid-loop, entries are
                                                                            // still added to groupList but no adapter is set for
                                                                            // that pass.
                                                                            if (GroupFragment.this.getActivity() != null) {
                                                                                Context context = GroupFragment.this.requireContext();
                                                                                Intrinsics.checkNotNullExpressionValue(context,
                                                                                        "requireContext()");
                                                                                ArrayList groups = GroupFragment.this.groupList;
                                                                                // Each pass sets a fresh adapter over the same
                                                                                // groupList, and the adapter from the last pass is
                                                                                // the one that stays on the list view.
                                                                                GroupAdapter adapter = new GroupAdapter(context, R.layout.row_group,
                                                                                        groups);
                                                                                view = GroupFragment.this.listView;
                                                                                if (view == null) {
                                                                                    Intrinsics.throwNpe();
                                                                                    throw null;
                                                                                }

                                                                                view.setAdapter(adapter);
                                                                            }
                                                                        } else {
                                                                            Intrinsics.throwNpe();
                                                                            throw null;
                                                                        }
                                                                    }
                                                                } else {
                                                                    Intrinsics.throwNpe();
                                                                    throw null;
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
                                                    // With zero children, the empty panel is shown and
                                                    // the list hidden. groupList is not cleared in this
                                                    // branch.
                                                    LinearLayout layout = GroupFragment.this.emptyLayout;
                                                    if (layout != null) {
                                                        layout.setVisibility(View.VISIBLE);
                                                        ListView view = GroupFragment.this.listView;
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
                                            }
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
                        // fragment is attached; unlike HistoryFragment no toast is shown first. Any
                        // other non-null ex ends the callback without a message.
                        if (StringsKt.equals(ex, "01", true) && isAdded()) {
                            // This branch sits outside the try. A null session or activity here
                            // throws out of the callback instead of being swallowed.
                            UserSession userSession = GroupFragment.this.session;
                            if (userSession == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                            userSession.clearSession();
                            FragmentActivity activity = GroupFragment.this.getActivity();
                            Intent intent = new Intent(activity, LoginActivity.class);
                            // With CLEAR_TOP and NEW_TASK, activities above an existing
                            // LoginActivity in its task are cleared. finish() below then closes
                            // the hosting activity so Back cannot return to it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            GroupFragment.this.startActivity(intent);
                            activity = GroupFragment.this.getActivity();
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
                public void onFailure(Call<GroupResponce> call, Throwable t) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(t, "t");
                    // The call is cancelled before the HUD call. A toast appears only when
                    // t.toString() matches the exact unreachable-network text, ignoring case, so
                    // timeouts or unknown-host errors end silently.
                    call.cancel();
                    ((KProgressHUD) hudRef.element).a();
                    if (isAdded() && StringsKt.equals(t.toString(), "java.net.SocketException: Network is unreachable", true)) {
                        Toast.makeText(GroupFragment.this.requireContext(), "Network is Unrechable", Toast.LENGTH_LONG).show();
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
        // BaseApiFragment.onDestroyView already calls clearCache, which dispatches to the override
        // below, so the map is cleared twice. The second clear on an empty map does nothing.
        super.onDestroyView();
        clearCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_group, container, false);

        Context ct = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(ct, "requireContext()");

        new TaskCounter(ct);
            // Both views must be found before loadGroups runs, because its callback reads these
            // fields.
            this.listView = (ListView) view.findViewById(R.id.list_group);
            this.emptyLayout = (LinearLayout) view.findViewById(R.id.li_empty);

        Context context = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        // The session must exist before loadGroups below, or loadGroups throws before sending
        // anything.
        this.session = new UserSession(context);

        this.adHelper = new AdIds(this.getActivity());
        this.adLayout = (LinearLayout) view.findViewById(R.id.li_ads);
        // The banner is loaded whether or not the network check below passes.
        adHelper.loadBanner(this.adLayout);
        context = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        // With no network, no request is made and only a short toast appears, so the views keep
        // their layout-defined visibility.
        if (AppConfig.isNetworkAvailable(context)) {
            if (isAdded()) {
                this.getActivity();
            }

            // Even when online, a true isLoadingBlocked() skips the request without any message.
            if (!AppConfig.Companion.isLoadingBlocked()) {
                this.loadGroups();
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
        // Read into a local before the null check. clear() empties the map in place, so a second
        // call finds it empty.
        HashMap cache = this.cache;
        if (cache != null) {
            cache.clear();
        }
    }
}
