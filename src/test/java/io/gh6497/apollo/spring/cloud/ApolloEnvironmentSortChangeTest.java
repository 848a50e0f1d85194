/*
 * Boots a non-web Spring application over a prepared environment and reads back the final order of
 * its property sources, checking where the source named by APOLLO ends up. The first test expects
 * it directly after systemEnvironment when its own map sets the flag; the second expects it to
 * stay ahead of systemProperties otherwise, and to be absent when no map is given.
 */
package io.gh6497.apollo.spring.cloud;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.core.env.StandardEnvironment;

class ApolloEnvironmentSortChangeTest {

    private static final String APOLLO = "ApolloBootstrapPropertySources";
    private static final String FLAG = "apollo.bootstrap.after-system-environment";

    /**
     * Returns source names in precedence order; a null map adds no APOLLO source.
     */
    private List<String> start(Map<String, Object> apollo) {
        StandardEnvironment environment = new StandardEnvironment();
        if (apollo != null) {
            environment.getPropertySources().addFirst(new MapPropertySource(APOLLO, apollo));
        }
        SpringApplication application = new SpringApplication(ApolloEnvironmentSortChangeTest.class);
        application.setWebApplicationType(WebApplicationType.NONE);
        application.setEnvironment(environment);
        // The context is closed once the names are collected into a list.
        try (ConfigurableApplicationContext context = application.run()) {
            return context.getEnvironment().getPropertySources().stream().map(PropertySource::getName).toList();
        }
    }

    @Test
    void movesApolloRightAfterSystemEnvironment() {
        // Uppercase "TRUE" must still count as true here.
        List<String> names = start(Map.of(FLAG, "TRUE"));
        assertThat(names.indexOf(APOLLO)).isEqualTo(names.indexOf("systemEnvironment") + 1);
    }

    @Test
    void leavesOrderUnlessApolloItselfSaysTrue() {
        // The flag is set only as a JVM property, outside the APOLLO source, and cleared in
        // finally so the later starts don't see it.
        System.setProperty(FLAG, "true");
        try {
            List<String> names = start(Map.of());
            assertThat(names.indexOf(APOLLO)).isNotNegative().isLessThan(names.indexOf("systemProperties"));
        } finally {
            System.clearProperty(FLAG);
        }
        List<String> names = start(Map.of(FLAG, "false"));
        assertThat(names.indexOf(APOLLO)).isNotNegative().isLessThan(names.indexOf("systemProperties"));
        assertThat(start(null)).doesNotContain(APOLLO);
    }
}
