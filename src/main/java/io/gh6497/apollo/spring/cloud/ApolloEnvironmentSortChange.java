/*
 * Repositions the Apollo bootstrap property source directly after the system environment source,
 * giving it lower precedence than environment variables, but only when that source itself carries
 * a true opt-in flag.
 */
package io.gh6497.apollo.spring.cloud;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertySource;

/**
 * Moves ApolloBootstrapPropertySources right after systemEnvironment when
 * apollo.bootstrap.after-system-environment is true.
 */
public class ApolloEnvironmentSortChange implements EnvironmentPostProcessor, Ordered {

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        // ApolloBootstrapPropertySources
        PropertySource<?> apolloPropertySource = environment.getPropertySources()
                .get("ApolloBootstrapPropertySources");
        // With no Apollo bootstrap source registered, there is nothing to move.
        if (apolloPropertySource == null) {
            return;
        }
        Object flag = apolloPropertySource.getProperty("apollo.bootstrap.after-system-environment");
        if (flag == null) {
            return;
        }

        // Only a case-insensitive "true" opts in; values like "yes" or "1" keep the current order.
        if (!Boolean.parseBoolean(flag.toString())) {
            return;
        }

        // Detaching first keeps the source listed once before it is reinserted by name.
        environment.getPropertySources().remove("ApolloBootstrapPropertySources");
        environment.getPropertySources().addAfter("systemEnvironment", apolloPropertySource);
    }

    @Override
    public int getOrder() {
        // run after the other environment post processors
        return LOWEST_PRECEDENCE;
    }
}
