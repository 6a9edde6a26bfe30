/*
 * Holds a task's id, status code and error message; only these @Expose fields take part in Gson
 * serialization.
 */
package com.calridex.offline.judge.util.service.status;

import com.google.gson.annotations.Expose;

public class TaskStatus {
    @Expose
     int task_id;
    @Expose
     int status=-100;
    @Expose
     String err_msg;

    /**
     * Overwrites all three fields: the id becomes 10, the status 0 and the message an empty
     * string.
     */
    public void  reset(){
        task_id=10;
        status=0;
        err_msg="";
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public int getTask_id() {
        return task_id;
    }

    public int getStatus() {
        return status;
    }

    public String getErr_msg() {
        return err_msg;
    }
}
