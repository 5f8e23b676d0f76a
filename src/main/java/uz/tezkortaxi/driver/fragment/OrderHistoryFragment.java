/*
 * Shows the driver's finished orders: on view creation and on each swipe it requests the history
 * from ApiClient and passes the array to HistoryAdapter. Either reply stops the spinner and swipe
 * indicator, and the empty text shows the no-history message or the error.
 */
package uz.tezkortaxi.driver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import org.json.JSONArray;
import org.json.JSONObject;

import uz.tezkortaxi.driver.R;
import uz.tezkortaxi.driver.adapter.HistoryAdapter;
import uz.tezkortaxi.driver.api.ApiClient;
import uz.tezkortaxi.driver.databinding.FragmentHistoryBinding;

/**
 * Buyurtmalar tarixi: get_order_history javobi (massiv, ApiClient uni "data" ichida beradi).
 */
public class OrderHistoryFragment extends Fragment {

    private FragmentHistoryBinding binding;
    /**
     * Outlives the view: onCreateView attaches the same adapter to each new RecyclerView, and its
     * count decides the empty text on error.
     */
    private final HistoryAdapter adapter = new HistoryAdapter();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentHistoryBinding.inflate(inflater, container, false);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerView.setAdapter(adapter);
        binding.tvEmpty.setText(R.string.no_history);
        binding.swipeRefresh.setColorSchemeResources(R.color.primary);
        binding.swipeRefresh.setOnRefreshListener(this::loadHistory);
        // The centre spinner is shown only for this first load; swipe reloads rely on the swipe
        // indicator.
        binding.progressBar.setVisibility(View.VISIBLE);
        loadHistory();
        return binding.getRoot();
    }

    private void loadHistory() {
        ApiClient.getInstance(requireContext()).getOrderHistory(new ApiClient.ApiResponse() {
            @Override
            public void onSuccess(JSONObject data) {
                // A reply can come after the fragment is removed; then the view is not touched.
                if (!isAdded()) return;
                showHistory(data.optJSONArray("data"));
            }

            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                binding.swipeRefresh.setRefreshing(false);
                binding.progressBar.setVisibility(View.GONE);
                binding.tvEmpty.setText(error);
                // Earlier rows stay on error; the error text shows only when there are none.
                binding.tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void showHistory(JSONArray orders) {
        binding.swipeRefresh.setRefreshing(false);
        binding.progressBar.setVisibility(View.GONE);
        adapter.setData(orders);
        boolean isEmpty = adapter.getItemCount() == 0;
        // Resets the text, which an earlier error may have replaced.
        binding.tvEmpty.setText(R.string.no_history);
        binding.tvEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        binding.recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding with the view; the adapter stays with the fragment.
        binding = null;
    }
}
