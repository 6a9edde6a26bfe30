/*
 * Checks that GsonUtil.parseFrom returns an empty Optional instead of throwing for an empty
 * string, for null and for truncated JSON.
 */
package com.calridex.offline.judge.util.constans;

import com.calridex.offline.judge.util.service.status.TaskStatus;
import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class GsonUtilTest {
    @Test
    public void emptyOrMalformedInputGivesEmpty() {
        assertFalse(GsonUtil.parseFrom("", TaskStatus.class).isPresent());
        assertFalse(GsonUtil.parseFrom(null, TaskStatus.class).isPresent());
        assertFalse(GsonUtil.parseFrom("{\"task_id\":", TaskStatus.class).isPresent());
    }
}
