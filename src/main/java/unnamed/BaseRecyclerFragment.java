package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.wd.launcher.R;

/**
 * A list fragment: a RecyclerView (R.id.rcv_list) inside a pull-to-refresh layout
 * (R.id.srl_refresh). Subclasses give the items through getItemCount, createViewHolder and
 * bindViewHolder, handle a tap in openItem and load again in reload; a subclass with its own
 * layout keeps those two ids in it.
 */
public abstract class BaseRecyclerFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    protected final String TAG = getClass().getSimpleName();

    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder holder = BaseRecyclerFragment.this.createViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        openItem(recyclerView, v, position, position);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BaseRecyclerFragment.this.bindViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return BaseRecyclerFragment.this.getItemCount();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.accent);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_list);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                BaseRecyclerFragment.this.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /** A vertical list unless a subclass says otherwise. */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    protected abstract int getItemCount();

    protected abstract RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    protected abstract void bindViewHolder(RecyclerView.ViewHolder holder, int position);

    /** A tap on the item at position (id is the position too). */
    protected void openItem(RecyclerView parent, View view, int position, long id) {
    }

    /**
     * Loads the list again, from its first page. The base ends the pull-to-refresh: a subclass
     * that loads in the background and calls super first shows the new items when they come.
     */
    public void reload() {
        refreshLayout.setRefreshing(false);
    }

    /** The list scrolled; paging subclasses load their next page from here. */
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    /** Redraws the list after the items changed. */
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        reload();
        notifyDataChanged();
    }
}
