/*
 * Gson model: a top-level next_level plus a list of tasks. Each task has string id, type, title,
 * reward and description, an integer status, current count, needed and current level, and an
 * extract int. There are only getters, so instances come from JSON; absent numbers read as 0 and
 * absent strings or the list as null.
 */
package com.belvalix.answer.home.task.entity;

import java.util.List;

/** The task list of /tasks/task_list (Gson). */
public class TaskEntity {

    private List<CgTaskListBean> cg_task_list;
    private int next_level;

    public List<CgTaskListBean> getCg_task_list() {
        return cg_task_list;
    }

    public int getNext_level() {
        return next_level;
    }

    public static class CgTaskListBean {
        private String task_id;
        private String type;
        private String title;
        private String reward;
        private int status;
        private int now_count;
        /**
         * need_level and now_level are kept as two separate ints; this model does no comparison
         * between them.
         */
        private int need_level;
        private int now_level;
        private String desc;
        private int extract;

        public String getTask_id() {
            return task_id;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getReward() {
            return reward;
        }

        public int getStatus() {
            return status;
        }

        public int getNow_count() {
            return now_count;
        }

        public int getNeed_level() {
            return need_level;
        }

        public int getNow_level() {
            return now_level;
        }

        public String getDesc() {
            return desc;
        }

        public int getExtract() {
            return extract;
        }
    }
}
