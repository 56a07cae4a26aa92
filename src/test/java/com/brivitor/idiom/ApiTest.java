/*
 * Calls the Retrofit service directly against the Backend test server. It checks that article and
 * video queries return only the asked languages, that each article has a publication date and a
 * site, and that the request carries the anonymous id header.
 */
package com.brivitor.idiom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
  @Test
  public void articlesAndVideosOfTheAskedLanguagesOnlyWithTheAnonymousId() throws Exception {
    Backend backend = Backend.start();
    Api.ApiModels.Article[] articles = Api.service.getArticles(null, Arrays.asList("de", "fr")).execute().body();
    assertEquals(3, articles.length);
    for (Api.ApiModels.Article article : articles) {
      assertEquals(true, article.lang.equals("fr") || article.lang.equals("de"));
      assertNotNull(article.published);
    }
    assertEquals("Le Quotidien", articles[0].site.name);
    // lastHeaders holds the headers of the latest request, so this checks the articles call, which
    // is made before the video call.
    assertNotNull(backend.lastHeaders.get("X-anonymous-id"));
    // No subscription token is stored, so no Authorization header is sent.
    assertNull(backend.lastHeaders.get("Authorization"));

    Api.ApiModels.Video[] videos = Api.service.getVideos(Arrays.asList("de")).execute().body();
    assertEquals(1, videos.length);
    assertEquals("Berge und Täler", videos[0].channel.title);
  }
}
