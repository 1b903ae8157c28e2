/*
 * Retrofit API with one GET on /route, parsed into a Route and emitted as an Observable.
 */
package com.pellanix.playchat.common;

import com.pellanix.playchat.common.model.Route;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface GateService {

    @GET("/route")
    Observable<Route> getRoute();
}
