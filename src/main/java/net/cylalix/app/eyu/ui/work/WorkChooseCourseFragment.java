/*
 * Lists the chapter tree of the textbook selected in the host WorkCreateHomeworkActivity and turns
 * a chapter pick into opening a guidance-homework or exam creation screen, chosen by the type
 * given to newInstance. It keeps no book data of its own: mBookList, mBookIndex, mNodeList and
 * mScreenHeight are read from and written back to the host activity. A bottom sheet lets the user
 * switch books, which updates mBookIndex and asks the host for that book's chapters, or long-press
 * a book to delete it on the server through WorkBookManager. Between onAttach and onDetach it
 * listens on EventBus for Bundles that rebuild the tree or refresh the book list after a book is
 * added.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.work.adapter.WorkChooseCourseAdapter;
import net.cylalix.app.eyu.ui.work.bean.WorkBookBean;
import net.cylalix.app.eyu.ui.work.bean.WorkChapterBean;
import net.cylalix.app.eyu.ui.work.manager.WorkBookManager;
import net.cylalix.app.eyu.widget.tree.Node;
import net.cylalix.app.eyu.widget.tree.TreeListViewAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建作业等选择教材目录的碎片
 */
public class WorkChooseCourseFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores the fragment type and onCreate reads it back.
     */
    private static final String FRAGMENT_TYPE = "fragment_type";

    /**
     * 1 opens guidance homework creation and 2 opens exam creation; any other value, including 0
     * when no arguments were set, makes a chapter pick do nothing.
     */
    private int mFragmentType;
    /**
     * Host activity whose public book and chapter fields act as shared state; onCreate casts to
     * it, so hosting this fragment in any other activity fails with ClassCastException.
     */
    private WorkCreateHomeworkActivity mActivity;

    private OnFragmentInteractionListener mListener;
    private WorkChooseCourseAdapter mAdapter;
    private ListView mListView;

    private TextView mBookName;
    private RelativeLayout mBookLayout;
    private LinearLayout mEmptyLayout;
    private Button mAddBookBtn;

    /**
     * Created only when showSelectBook runs, so it stays null until the book sheet has been opened
     * once; callers check for null before notifying it.
     */
    private MyBookAdapter mBookAdapter;


    public WorkChooseCourseFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment WorkChooseCourseFragment.
     */
    public static WorkChooseCourseFragment newInstance(int fragmentType) {
        // The type goes into the arguments Bundle rather than a field, so onCreate can read it
        // again when the fragment is recreated.
        WorkChooseCourseFragment fragment = new WorkChooseCourseFragment();
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_TYPE, fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFragmentType = getArguments().getInt(FRAGMENT_TYPE);
        }
        mActivity = (WorkCreateHomeworkActivity) getActivity();



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.work_choose_course_fragment, container, false);

        // 初始化界面
        initViews(view);

        return view;
    }

    /**
     * Forwards to the host only while attached, because onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, otherwise attaching throws at
        // once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // Registration here and unregistration in onDetach mean onEventMainThread receives events
        // only while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化界面
     */
    private void initViews(View view) {
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.layout_empty);
        mAddBookBtn = (Button) view.findViewById(R.id.btn_add_book);
        mBookLayout = (RelativeLayout) view.findViewById(R.id.layout_book);
        mBookName = (TextView) view.findViewById(R.id.tv_book_name);
        // The header shows the book at mBookIndex, so the index must be valid whenever the list is
        // non-empty; an empty list shows the add-book label and the empty layout instead.
        if(!mActivity.mBookList.isEmpty()) {
            mBookName.setText(mActivity.mBookList.get(mActivity.mBookIndex).getTextbookName());
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            mBookName.setText("添加教材");
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
        mBookLayout.setOnClickListener(this);
        mAddBookBtn.setOnClickListener(this);
        mListView = (ListView) view.findViewById(R.id.listView);
        refreshCourseAdapter();
    }

    /**
     * 刷新课程列表适配器
     */
    private void refreshCourseAdapter() {
        // A new adapter replaces the old one on each call and reads the host's current mNodeList,
        // so this is how the tree picks up a newly loaded chapter list.
        try {
            //传入的数据为所有数据，然后默认后收起，所以要默认设置成收起的状态
            mAdapter = new WorkChooseCourseAdapter<>(mListView,
                    getActivity(), mActivity.mNodeList, 0);
            mAdapter.setOnBtnClickListener(new WorkChooseCourseAdapter.OnBtnClickListener() {
                @Override
                public void onArrowClicked(Node node, int position) {
                    onChapterSelected(node);
                }
            });
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    if (node.isLeaf()) {
                        onChapterSelected(node);
                    }
                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        mListView.setAdapter(mAdapter);
    }

    /**
     * 选择章节和小节,新建作业/考试的页面
     *
     * @param node
     */
    private void onChapterSelected(Node node) {
        // Every tree node is expected to carry a WorkChapterBean; the textbook and subject details
        // come from the book currently selected in the host.
        WorkChapterBean workChapterBean = (WorkChapterBean) node.getObject();
        String chapterId = workChapterBean.getChapterId();
        String chapterPid = workChapterBean.getChapterPid();
        String chapterName = workChapterBean.getChapterTitle();
        // "Y" marks a leaf section; the exam screen receives it as a boolean, while guidance
        // creation does not use it.
        String isLeaf = workChapterBean.getIsLeaf();
        WorkBookBean workBookBean = mActivity.mBookList.get(mActivity.mBookIndex);
        String textbookId = workBookBean.getTextbookId();
        String textbookName = workBookBean.getTextbookName();
        String subjectId = workBookBean.getSubjectId();
        String subjectName = workBookBean.getSubjectName();

        if (mFragmentType == 1) { //引导作业
            WorkCreateGuidanceActivity.launchCreateGuidance(getActivity(), chapterId,
                    chapterName, textbookId, textbookName, subjectId, subjectName);
        } else if (mFragmentType == 2) { //考试
            // Only exams need the period id, so it is read only in this branch.
            String periodId = mActivity.mBookList.get
                    (mActivity.mBookIndex).getPeriodId();
            WorkExamCreateActivity.launch(getActivity(), periodId, chapterId,
                    isLeaf.equals("Y"), chapterName, subjectId, subjectName, textbookId, textbookName);
        }
    }

    /**
     * 删除教材
     *
     * @param bookBean
     * @param position
     */
    private void delBook(final WorkBookBean bookBean, final int position) {
        // The listener shows a wait dialog on start and closes it on error or end, skipping the
        // dialog calls once the host is finishing; a failed request leaves the local list
        // untouched.
        WorkBookManager manager = new WorkBookManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.showDialog("请稍候");
                }
            }

            @Override
            public void OnError(String error) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.dismissdialog();
                }
            }

            @Override
            public void OnEnd(String result) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.dismissdialog();
                }
                try {
                    if (result != null) {
                        JSONObject object = new JSONObject(result);
                        String resultCode = object.optString("result");
                        // Only the result code "000000" counts as success; any other code, or a
                        // null result, leaves the list and the selection as they were.
                        if (resultCode.equals("000000")) {
                            Log.e("peng", "-----------> mActivity.mBookIndex = " + mActivity.mBookIndex + ", position = " + position);
                            // After removal the selection is kept on the same book. Example: books
                            // [A, B, C] with index 2 (C); deleting B at position 1 gives index 2 >
                            // 1, so the index drops to 1, still C. If the selected book itself is
                            // removed, the index resets to 0 and that book's chapters are
                            // requested.
                            mActivity.mBookList.remove(bookBean);
                            if (mActivity.mBookIndex == position) {
                                mActivity.mBookIndex = 0;
                                String parentId =  mActivity.mBookList.get(mActivity.mBookIndex).getTextbookId();
                                mActivity.getChapterData(parentId);
                            } else if (mActivity.mBookIndex > position) {
                                mActivity.mBookIndex--;
                            }
                            // The sheet's adapter wraps the host's list itself, so the removal
                            // shows after this notify.
                            if (mBookAdapter != null) {
                                mBookAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        manager.deleteBookById(bookBean.getId());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_book:
                Intent intent = new Intent(getActivity(), WorkAddBookActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_book:
                // Tapping the book header opens the chooser when books exist; with none it behaves
                // like the add-book button.
                if(mActivity.mBookList.size()>0) {
                    showSelectBook();
                } else {
                    intent = new Intent(getActivity(), WorkAddBookActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 显示选择教材对话框
     */
    public void showSelectBook() {
        final Dialog dialog = new Dialog(getActivity(), R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.work_select_book_layout, null);
        // A minimum width far above any screen width makes the sheet take the full width the
        // window allows.
        layout.setMinimumWidth(10000);
        ImageView closeImg = (ImageView) layout.findViewById(R.id.iv_close);
        TextView addBookBtn = (TextView) layout.findViewById(R.id.btn_add_book);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        addBookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WorkAddBookActivity.class);
                startActivity(intent);
            }
        });
        ListView listView = (ListView) layout.findViewById(R.id.listView);
        // The book list is capped at half the screen height, using the height the host stores.
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (mActivity.mScreenHeight / 2)));
        // The adapter is handed the host's own list, so later additions and removals only need
        // notifyDataSetChanged.
        mBookAdapter = new MyBookAdapter(mActivity.mBookList);
        listView.setAdapter(mBookAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a book changes the shared index and asks the host to load that book's
                // chapters before closing the sheet.
                mActivity.mBookIndex = position;
                String parentId = mActivity.mBookList.get(
                        mActivity.mBookIndex).getTextbookId();
                mActivity.getChapterData(parentId);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Deletion is offered only when more than one book exists and the pressed row is
                // not the selected book. Returning true consumes the long press in every case, so
                // no item click follows it.
                if (mActivity.mBookList.size() != 1) {
                    if (mActivity.mBookIndex != position) {
                        final WorkBookBean bookBean = mActivity.mBookList.get(position);
                        String bookName = bookBean.getTextbookName();
                        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
                        dialogBuilder.withTitle("删除" + bookName + "？")
                                .withMessage(null)
                                .withDividerColor(null)
                                .withButtonLeftText("取消")
                                .withButtonRightText("删除")
                                .setButtonLeftClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogBuilder.dismiss();
                                    }
                                })
                                .setButtonRightClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogBuilder.dismiss();
                                        // The confirm dialog is dismissed first, then the server
                                        // delete starts.
                                        delBook(bookBean, position);
                                    }
                                })
                                .show();

                    }
                }
                return true;
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // Bottom gravity anchors the sheet to the bottom edge of the screen.
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        // A touch outside the sheet closes it, in addition to the close icon.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * 事件处理
     *
     * @param bundle
     */
    public void onEventMainThread(Bundle bundle) {
        // EventBus calls this on the main thread for every posted Bundle. The two flags are
        // checked independently, so one Bundle may trigger both, and a missing key reads as false.
        if (bundle != null) {
            boolean isRefresh = bundle.getBoolean("WorkChapterRefresh");
            if(isRefresh) {
                // mBookName is null until onCreateView has run, so a refresh that arrives earlier
                // is skipped rather than touching views that do not exist yet.
                if(mBookName != null) {
                    if(!mActivity.mBookList.isEmpty()) {
                        mBookName.setText(mActivity.mBookList.get(mActivity.mBookIndex).getTextbookName());
                        mEmptyLayout.setVisibility(View.GONE);
                    } else {
                        mBookName.setText("添加教材");
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    }
                    refreshCourseAdapter();
                }
            }
            boolean isAddBook = bundle.getBoolean("isAddBook");
            // After a book is added only the empty layout and the open sheet's list are updated;
            // the tree is rebuilt only by the refresh flag above.
            if(isAddBook) {
                if (!mActivity.mBookList.isEmpty()) {
                    mEmptyLayout.setVisibility(View.GONE);
                } else {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
                if (mBookAdapter != null) {
                    mBookAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Lists the host's books by name and highlights the row at mBookIndex; it reads the list by
     * reference, so it always reflects the host's current contents.
     */
    class MyBookAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<WorkBookBean> list;

        public MyBookAdapter(List<WorkBookBean> mBookList) {
            list = mBookList;
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are simply positions, so they change when a book is removed.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder from the tag, so the text view is looked up
            // only once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.work_select_book_listview_item, null);
                holder.bookTv = (TextView) convertView.findViewById(R.id.tv_book_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.bookTv.setText(list.get(position).getTextbookName());
            // The colour is set on both branches so that a recycled row never keeps the highlight
            // of the row it last showed.
            if (position == mActivity.mBookIndex) {
                holder.bookTv.setTextColor(Color.parseColor("#45c018"));
            } else {
                holder.bookTv.setTextColor(Color.parseColor("#212121"));
            }
            return convertView;
        }

        class ViewHolder {
            TextView bookTv;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the host, as onAttach checks; onButtonPressed is the only caller shown
         * here.
         */
        void onFragmentInteraction(Uri uri);
    }
}
