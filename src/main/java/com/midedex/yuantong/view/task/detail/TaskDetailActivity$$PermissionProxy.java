/*
 * Routes permission results for TaskDetailActivity by request code. A grant with code 0 calls
 * requestCallPhoneSuccess and code 1 calls requestRecordAudioSuccess. A denial maps the same codes
 * to the matching Failed methods. Any other code does nothing.
 */
package com.midedex.yuantong.view.task.detail;

import com.zhy.m.permission.PermissionProxy;

public class TaskDetailActivity$$PermissionProxy implements PermissionProxy<TaskDetailActivity> {

    @Override
    public void grant(TaskDetailActivity source, int requestCode) {
        switch (requestCode) {
            case 0:
                source.requestCallPhoneSuccess();
                break;
            case 1:
                source.requestRecordAudioSuccess();
                break;
        }
    }

    @Override
    public void denied(TaskDetailActivity source, int requestCode) {
        switch (requestCode) {
            case 0:
                source.requestCallPhoneFailed();
                break;
            case 1:
                source.requestRecordAudioFailed();
                break;
        }
    }
}
