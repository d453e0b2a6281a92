/*
 * Draws a progress line for one task with five node icons in order: accept, leave, arrive, work
 * and finish. initView lights the first nodes according to the task's current_state string: "0"
 * leaves all grey and each step up to "4" lights one more, so "4" lights four. A null state or any
 * other value leaves the layout's default images. getView returns the view inflated here rather
 * than one set through BaseView.
 */
package com.midedex.yuantong.view.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseView;
import com.talnorex.entity.TaskBean;

/**
 * 任务追踪
 */

public class TaskTrackingView extends BaseView {
	/**
	 * 任务进度节点图标
	 */
	private ImageView[] dian;
    /**
     * Holds the inflated layout that getView returns in place of the base class's view.
     */
    private View view;
    private Context context;

	public TaskTrackingView(Context context, TaskBean task) {
		super(context);
        this.context = context;
		// initView dereferences task, so it has to be assigned before create() runs the setup
		// steps.
		this.task = task;
        create();
	}

    @Override
    protected void findView() {
        view = LayoutInflater.from(context).inflate(
                R.layout.task_line, null);
        // Index order matches the progress order, and initView relies on it: index 0 is accept and
        // index 4 is finish.
        dian = new ImageView[5];
        dian[0] = (ImageView) view.findViewById(R.id.task_accept);
        dian[1] = (ImageView) view.findViewById(R.id.task_leave);
        dian[2] = (ImageView) view.findViewById(R.id.task_arrive);
        dian[3] = (ImageView) view.findViewById(R.id.task_work);
        dian[4] = (ImageView) view.findViewById(R.id.task_finish);

    }

    @Override
    protected void initView() {
		// A null state skips all branches, as does any value outside "0" to "4".
		if (task.getCurrent_state() != null) {
            if (task.getCurrent_state().equals("0")) {
                dian[0].setImageResource(R.drawable.jieshou_hui);
                dian[1].setImageResource(R.drawable.chufa_hui);
                dian[2].setImageResource(R.drawable.dida_hui);
                dian[3].setImageResource(R.drawable.zuoye_hui);
                dian[4].setImageResource(R.drawable.wancheng_hui);
            }
            // Each later state lights one more node from the left. For example, "2" lights accept
            // and leave and keeps arrive, work and finish grey.
            if (task.getCurrent_state().equals("1")) {
                dian[0].setImageResource(R.drawable.jieshou_fadcdc_dian);
                dian[1].setImageResource(R.drawable.chufa_hui);
                dian[2].setImageResource(R.drawable.dida_hui);
                dian[3].setImageResource(R.drawable.zuoye_hui);
                dian[4].setImageResource(R.drawable.wancheng_hui);
            }
            if (task.getCurrent_state().equals("2")) {
                dian[0].setImageResource(R.drawable.jieshou_fadcdc_dian);
                dian[1].setImageResource(R.drawable.chufa_fadcdc_dian);
                dian[2].setImageResource(R.drawable.dida_hui);
                dian[3].setImageResource(R.drawable.zuoye_hui);
                dian[4].setImageResource(R.drawable.wancheng_hui);
            }
            if (task.getCurrent_state().equals("3")) {
                dian[0].setImageResource(R.drawable.jieshou_fadcdc_dian);
                dian[1].setImageResource(R.drawable.chufa_fadcdc_dian);
                dian[2].setImageResource(R.drawable.dida_fadcdc_dian);
                dian[3].setImageResource(R.drawable.zuoye_hui);
                dian[4].setImageResource(R.drawable.wancheng_hui);
            }
            // Even in the highest handled state the finish node stays grey; no branch here lights
            // it.
            if (task.getCurrent_state().equals("4")) {
                dian[0].setImageResource(R.drawable.jieshou_fadcdc_dian);
                dian[1].setImageResource(R.drawable.chufa_fadcdc_dian);
                dian[2].setImageResource(R.drawable.dida_fadcdc_dian);
                dian[3].setImageResource(R.drawable.zuoye_fadcdc_dian);
                dian[4].setImageResource(R.drawable.wancheng_hui);
            }
        }
    }

    private TaskBean task;

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View getView() {
        // Returns the layout inflated in findView, which is null until findView has run.
        return view;
    }
}
