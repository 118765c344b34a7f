/*
 * Three nested Gson shapes: a group with an id and its questions, each question with an id, a
 * title and its answers, and each answer with a title and an is_right int. Only getters; the
 * review screens find a question by matching both its id and its title across all groups.
 */
package com.belvalix.answer.home.review.entry;

import java.util.List;

/** A review-mode question group (Gson): its questions and their answers. */
public class Data1Entry {

    private String id;
    private List<DetailEntry> details;

    public String getId() {
        return id;
    }

    public List<DetailEntry> getDetails() {
        return details;
    }

    public static class DetailEntry {
        private String id;
        private String title;
        private List<AnswerEntry> answers;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public List<AnswerEntry> getAnswers() {
            return answers;
        }

        public static class AnswerEntry {
            private String title;
            private int is_right;

            public String getTitle() {
                return title;
            }

            public int getIs_right() {
                return is_right;
            }
        }
    }
}
