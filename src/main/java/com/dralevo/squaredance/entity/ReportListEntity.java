/*
 * Holds report entries, each with an id, content and room id.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

//举报列表
public class ReportListEntity extends BaseEntity {

    public ReportListData res_data;

    /**
     * These nested classes are inner rather than static, so each instance holds a reference to an
     * enclosing ReportListEntity and cannot be created without one.
     */
    public class ReportListData implements Serializable {
        public List<ReportListItem> list;
    }

    public class ReportListItem implements Serializable {
        public String report_id;
        public String content;
        public String live_room_id;

        @Override
        public String toString() {
            return "ReportListItem{" +
                    "report_id='" + report_id + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }
    }
}
