package cn.syvatec.leas;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.hamcrest.CoreMatchers.hasItems;

import org.junit.Test;

public class BootTest extends AppTestBase {

    @Test
    public void regionAndItsChildrenComeFromTheStartData() throws Exception {
        mvc.perform(get("/plan/get/child").param("region", "320500"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.result[*].id", hasItems("320500", "320502", "320505")));
    }
}
