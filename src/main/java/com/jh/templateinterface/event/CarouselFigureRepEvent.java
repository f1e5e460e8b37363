package com.jh.templateinterface.event;

import com.jh.templateinterface.model.CarouselFigureDto;

import java.util.ArrayList;

/**
 * Brings the carousel its pictures.
 */
public class CarouselFigureRepEvent extends Event {
	private ArrayList<CarouselFigureDto> carouselFigureDto;

	public CarouselFigureRepEvent(ArrayList<CarouselFigureDto> carouselFigureDto) {
		super("", 0);
		this.carouselFigureDto = carouselFigureDto;
	}

	@Override
	void todoSomething() {
	}

	public ArrayList<CarouselFigureDto> getCarouselFigureDto() {
		return carouselFigureDto;
	}
}
