/*
 * Assembles the rows of each settings tab for MetkiConfigScreen out of widget objects, most of
 * them bound to one config field through a getter lambda and a setter lambda. Each build method
 * creates a WidgetTab, appends headers, toggles, sliders, pickers and buttons in the order they
 * appear, and returns the filled tab. The screen is passed to every widget and is also read and
 * written directly for its working language, preview type index and feedback message. Most tabs
 * start with the shared advanced-settings toggle through createTab, while the general and server
 * tabs build their WidgetTab by hand. Related rows are bundled in ConditionalGroup objects whose
 * predicate reads the same config fields as the parent control.
 */
package never.metki.metki.client;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import never.metki.metki.MetkiServerConfig;
import never.metki.metki.client.config.widget.ButtonWidget;
import never.metki.metki.client.config.widget.ColorValueWidget;
import never.metki.metki.client.config.widget.ConditionalGroup;
import never.metki.metki.client.config.widget.ControlFlowWidget;
import never.metki.metki.client.config.widget.HeaderWidget;
import never.metki.metki.client.config.widget.KeybindWidget;
import never.metki.metki.client.config.widget.LanguageOptionWidget;
import never.metki.metki.client.config.widget.ServerPolicySliderWidget;
import never.metki.metki.client.config.widget.ServerPolicyToggleWidget;
import never.metki.metki.client.config.widget.SliderWidget;
import never.metki.metki.client.config.widget.SoundIdWidget;
import never.metki.metki.client.config.widget.StylePickerWidget;
import never.metki.metki.client.config.widget.TextWidget;
import never.metki.metki.client.config.widget.ToggleWidget;
import never.metki.metki.client.config.widget.WidgetTab;

/**
 * Builds the content of MetkiConfigScreen's tabs (display, general,
 * colors, social, cosmetics, language, tools, controls, server).
 * Stateless aside from a back-reference to the parent screen; doesn't
 * own a {@link WidgetTab} of its own — each build{X}Tab() returns the
 * tab fully populated.
 */
class ConfigTabBuilder {

    /**
     * The parent screen, handed to every widget and queried for its working language; apart from
     * this reference the builder keeps no state between builds.
     */
    private final MetkiConfigScreen screen;

    ConfigTabBuilder(MetkiConfigScreen screen) {
        this.screen = screen;
    }

    /**
     * Every tab made here gets the advanced-settings toggle as its first row, because it is added
     * before the caller appends anything else.
     */
    private WidgetTab createTab() {
        WidgetTab tab = new WidgetTab(screen);
        addAdvancedToggle(tab);
        return tab;
    }

    /**
     * Each call creates a new toggle, but every copy binds the same showAdvancedSettings field, so
     * the toggles on different tabs all show one value; setTooltip returns the widget, which lets
     * the call chain inside add.
     */
    private void addAdvancedToggle(WidgetTab tab) {
        tab.add(new ToggleWidget(screen, "metki.config.option.show_advanced", MetkiConfigScreen.ICON_ADVANCED_SETTINGS,
                c -> c.showAdvancedSettings,
                (c, v) -> c.showAdvancedSettings = v, false).setTooltip());
    }

    WidgetTab buildDisplayTab() {
        WidgetTab displayTab = createTab();

        // --- Ping cards ---
        displayTab.add(new HeaderWidget(screen, "metki.config.display.section.cards"));

        // The adaptive toggle can only be edited while compactMode is off, and its group predicate
        // also requires compactMode to be false, so turning compact mode on disables this toggle
        // and fails the group condition even if adaptiveCompactCards is still true.
        ToggleWidget adaptiveCompactToggle = new ToggleWidget(screen, "metki.config.option.adaptive_compact_cards",
                MetkiConfigScreen.ICON_COMPACT_MODE, c -> c.adaptiveCompactCards,
                (c, v) -> c.adaptiveCompactCards = v, true);
        adaptiveCompactToggle.setTooltip();
        adaptiveCompactToggle.setEnabledCondition(c -> !c.compactMode);
        ConditionalGroup adaptiveCompactGroup = new ConditionalGroup(adaptiveCompactToggle,
                c -> c.adaptiveCompactCards && !c.compactMode);
        // The setter truncates with intValue, so a slider value of 32.9 stores 32; the unit suffix
        // is resolved through Component.translatable on each format call, which uses the game's
        // current language rather than the screen's working language.
        adaptiveCompactGroup.addChild(new SliderWidget(screen, "metki.config.option.adaptive_compact_distance", 29,
                12.0, 128.0,
                c -> (double) c.adaptiveCompactDistance, (c, v) -> c.adaptiveCompactDistance = v.intValue(),
                v -> v.intValue() + " " + Component.translatable("metki.config.unit.blocks").getString(), 32.0));
        // This row binds the same compactShowDescription field as the matching row in the compact
        // group below, so changing either one changes what both display.
        adaptiveCompactGroup.addChild(new ToggleWidget(screen, "metki.config.option.compact_show_description",
                c -> c.compactShowDescription,
                (c, v) -> c.compactShowDescription = v, true));
        displayTab.add(adaptiveCompactGroup);

        ToggleWidget compactToggle = new ToggleWidget(screen, "metki.config.option.compact_mode",
                MetkiConfigScreen.ICON_COMPACT_MODE, c -> c.compactMode,
                (c, v) -> c.compactMode = v, false);
        compactToggle.setAdvanced();
        compactToggle.setTooltip();
        // The group predicate is compactMode alone; this is the same flag whose true value
        // disables the adaptive toggle above.
        ConditionalGroup compactGroup = new ConditionalGroup(compactToggle,
                c -> c.compactMode);
        compactGroup.addChild(new ToggleWidget(screen, "metki.config.option.compact_show_author",
                c -> c.compactShowAuthor,
                (c, v) -> c.compactShowAuthor = v, true));
        compactGroup.addChild(new ToggleWidget(screen, "metki.config.option.compact_show_avatar",
                c -> c.compactShowAvatar,
                (c, v) -> c.compactShowAvatar = v, true));
        compactGroup.addChild(new ToggleWidget(screen, "metki.config.option.compact_show_distance",
                c -> c.compactShowDistance,
                (c, v) -> c.compactShowDistance = v, false));
        compactGroup.addChild(new ToggleWidget(screen, "metki.config.option.compact_show_description",
                c -> c.compactShowDescription,
                (c, v) -> c.compactShowDescription = v, true));
        displayTab.add(compactGroup);

        displayTab.add(new ToggleWidget(screen, "metki.config.option.show_distance", c -> c.showDistance,
                (c, v) -> c.showDistance = v, true));
        displayTab.add(new ToggleWidget(screen, "metki.config.option.show_block_name", c -> c.showBlockName,
                (c, v) -> c.showBlockName = v, true).setTooltip());
        // Label separator and own-ping highlight are flagged advanced and given tooltips before
        // being added, the same order of calls used for the other standalone toggles.
        ToggleWidget labelSeparatorToggle = new ToggleWidget(screen, "metki.config.option.label_separator",
                c -> c.showLabelSeparator, (c, v) -> c.showLabelSeparator = v, true);
        labelSeparatorToggle.setAdvanced();
        labelSeparatorToggle.setTooltip();
        displayTab.add(labelSeparatorToggle);
        ToggleWidget ownToggle = new ToggleWidget(screen, "metki.config.option.own_ping_highlight",
                c -> c.showOwnPingHighlight, (c, v) -> c.showOwnPingHighlight = v, true);
        ownToggle.setAdvanced();
        ownToggle.setTooltip();
        // The player-colour option sits under a predicate on showOwnPingHighlight, so it is tied
        // to the highlight toggle that heads the group.
        ConditionalGroup ownGroup = new ConditionalGroup(ownToggle, c -> c.showOwnPingHighlight);
        ownGroup.addChild(new ToggleWidget(screen, "metki.config.option.own_player_color",
                c -> c.ownPingUsePlayerColor, (c, v) -> c.ownPingUsePlayerColor = v, false));
        displayTab.add(ownGroup);
        // --- Appearance ---
        displayTab.add(new HeaderWidget(screen, "metki.config.display.section.appearance"));
        // The binding is inverted: the toggle reads on when disableMenuDarkening is false and its
        // setter stores the negation, so switching it off writes disableMenuDarkening = true.
        ToggleWidget darkeningToggle = new ToggleWidget(screen, "metki.config.option.background_darkening",
                c -> !c.disableMenuDarkening, (c, v) -> c.disableMenuDarkening = !v, true);
        // The predicate repeats the same negation, so the opacity slider belongs to the state in
        // which darkening is not disabled.
        ConditionalGroup darkeningGroup = new ConditionalGroup(darkeningToggle, c -> !c.disableMenuDarkening);
        // The percent label truncates instead of rounding: 0.255 multiplies to 25.5 and the int
        // cast shows 25%.
        SliderWidget darkeningOpacitySlider = new SliderWidget(screen,
                "metki.config.option.background_darkening_opacity",
                28, 0.0, 1.0,
                c -> (double) c.menuDarkeningOpacity, (c, v) -> c.menuDarkeningOpacity = v.floatValue(),
                v -> String.format("%d%%", (int)(v * 100)), 0.25);
        darkeningGroup.addChild(darkeningOpacitySlider);
        displayTab.add(darkeningGroup);
        ToggleWidget outlineToggle = new ToggleWidget(screen, "metki.config.option.outline",
                MetkiConfigScreen.ICON_BLOCK_OUTLINE, c -> c.blockOutline, (c, v) -> c.blockOutline = v, true);
        ConditionalGroup outlineGroup = new ConditionalGroup(outlineToggle, c -> c.blockOutline);
        // Thickness is stored as an int between 1 and 6, so a dragged value of 3.6 is saved and
        // labelled as 3px.
        SliderWidget outlineWidthSlider = new SliderWidget(screen,
                "metki.config.option.outline_width",
                19, 1.0, 6.0,
                c -> (double) c.outlineThickness, (c, v) -> c.outlineThickness = v.intValue(),
                v -> String.format("%dpx", v.intValue()), 1.0);
        outlineGroup.addChild(outlineWidthSlider);
        SliderWidget outlineOpacitySlider = new SliderWidget(screen,
                "metki.config.option.outline_opacity",
                6, 0.1, 1.0,
                c -> (double) c.outlineOpacity, (c, v) -> c.outlineOpacity = v.floatValue(),
                v -> String.format("%d%%", (int)(v * 100)), 0.4);
        outlineGroup.addChild(outlineOpacitySlider);
        displayTab.add(outlineGroup);
        // Card opacity is floored at 0.1 rather than 0.0; the label uses the same truncating
        // percent format, so 0.8 shows as 80%.
        displayTab.add(new SliderWidget(screen, "metki.config.option.card_opacity", 7, 0.1, 1.0,
                c -> (double) c.cardOpacity, (c, v) -> c.cardOpacity = v.floatValue(),
                v -> String.format("%d%%", (int)(v * 100)), 0.8).setAdvanced());
        displayTab.add(new SliderWidget(screen, "metki.config.option.base_scale", 4, 0.5, 2.0,
                c -> (double) c.pingBaseScale, (c, v) -> c.pingBaseScale = v.floatValue(),
                v -> String.format("%.2fx", v), 1.0).setAdvanced());
        // The distance scale can reach 0.0; the %.2fx label shows 0.8 as 0.80x, and since no
        // Locale is passed the decimal separator follows the default locale.
        displayTab.add(new SliderWidget(screen, "metki.config.option.distance_scale", 5, 0.0, 2.0,
                c -> (double) c.pingDistanceScale, (c, v) -> c.pingDistanceScale = v.floatValue(),
                v -> String.format("%.2fx", v), 0.8).setAdvanced());
        displayTab.add(new HeaderWidget(screen, "metki.config.display.section.effects"));
        displayTab.add(new ToggleWidget(screen, "metki.config.option.ground_stem", c -> c.showGroundStem,
                (c, v) -> c.showGroundStem = v, true));
        ToggleWidget sonarToggle = new ToggleWidget(screen, "metki.config.option.sonar_waves",
                MetkiConfigScreen.ICON_SONAR_WAVES, c -> c.sonarWaves, (c, v) -> c.sonarWaves = v, true);
        ConditionalGroup sonarGroup = new ConditionalGroup(sonarToggle, c -> c.sonarWaves);
        // All sonar sub-controls are marked advanced as they are added, via the chained
        // setAdvanced result.
        SliderWidget sonarSizeSlider = new SliderWidget(screen, "metki.config.option.sonar_size", 21, 10.0, 45.0,
                c -> (double) c.sonarMaxSize, (c, v) -> c.sonarMaxSize = v.floatValue(),
                v -> String.format("%.0fpx", v), 28.0);
        sonarGroup.addChild(sonarSizeSlider.setAdvanced());
        SliderWidget sonarThicknessSlider = new SliderWidget(screen, "metki.config.option.sonar_thickness", 22,
                1.0, 4.0,
                c -> (double) c.sonarThickness, (c, v) -> c.sonarThickness = v.intValue(),
                v -> String.format("%dpx", v.intValue()), 1.0);
        sonarGroup.addChild(sonarThicknessSlider.setAdvanced());
        // Ten label keys are offered; the picker's getter and setter pass the value straight
        // through to sonarStyle with no clamping.
        StylePickerWidget sonarStylePicker = new StylePickerWidget(screen, "metki.config.option.sonar_style",
                new String[]{"metki.config.sonar.ring", "metki.config.sonar.diamond", "metki.config.sonar.ripple", "metki.config.sonar.triangle", "metki.config.sonar.star", "metki.config.sonar.square", "metki.config.sonar.hearts", "metki.config.sonar.firework", "metki.config.sonar.worms", "metki.config.sonar.fractal"},
                c -> c.sonarStyle, (c, v) -> c.sonarStyle = v);
        sonarGroup.addChild(sonarStylePicker.setAdvanced());
        SliderWidget sonarSpeedSlider = new SliderWidget(screen, "metki.config.option.sonar_wave_speed", 24,
                0.2, 3.0,
                c -> (double) c.sonarWaveSpeed, (c, v) -> c.sonarWaveSpeed = v.floatValue(),
                v -> String.format("%.1fx", v), 1.0);
        sonarGroup.addChild(sonarSpeedSlider.setAdvanced());
        // The wave count is truncated to an int between 1 and 5, and the label prints that same
        // int, so 2.7 shows and stores 2.
        SliderWidget sonarCountSlider = new SliderWidget(screen, "metki.config.option.sonar_wave_count", 25, 1.0,
                5.0,
                c -> (double) c.sonarWaveCount, (c, v) -> c.sonarWaveCount = v.intValue(),
                v -> String.valueOf(v.intValue()), 1.0);
        sonarGroup.addChild(sonarCountSlider.setAdvanced());
        displayTab.add(sonarGroup);
        ToggleWidget edgeToggle = new ToggleWidget(screen, "metki.config.option.edge_display",
                c -> c.edgeDisplayEnabled, (c, v) -> c.edgeDisplayEnabled = v, true);
        edgeToggle.setAdvanced();
        edgeToggle.setTooltip();
        ConditionalGroup edgeGroup = new ConditionalGroup(edgeToggle, c -> c.edgeDisplayEnabled);
        // Turning arrows on also clears sonarOnEdges, so these two toggles never leave both modes
        // set; turning arrows off leaves sonarOnEdges as it was.
        ToggleWidget edgeArrowsToggle = new ToggleWidget(screen, "metki.config.option.edge_indicators",
                c -> c.showPeripheralArrows, (c, v) -> {
                    c.showPeripheralArrows = v;
                    if (v) c.sonarOnEdges = false;
                }, false);
        // Enabled unless the other mode is active: with sonarOnEdges true and arrows false this
        // toggle is disabled and the sonar mode has to be switched off first; with both false,
        // both toggles are enabled.
        edgeArrowsToggle.setEnabledCondition(c -> c.showPeripheralArrows || !c.sonarOnEdges);
        edgeGroup.addChild(edgeArrowsToggle);
        ToggleWidget edgeSonarToggle = new ToggleWidget(screen, "metki.config.option.edge_sonars",
                c -> c.sonarOnEdges, (c, v) -> {
                    c.sonarOnEdges = v;
                    if (v) c.showPeripheralArrows = false;
                }, false);
        // Mirror of the arrows rule: disabled only when arrows are on and edge sonars are off.
        edgeSonarToggle.setEnabledCondition(c -> c.sonarOnEdges || !c.showPeripheralArrows);
        edgeGroup.addChild(edgeSonarToggle);
        edgeGroup.addChild(new ToggleWidget(screen, "metki.config.option.edge_distance",
                c -> c.showPeripheralDistance, (c, v) -> c.showPeripheralDistance = v, true));
        displayTab.add(edgeGroup);
        displayTab.add(new ToggleWidget(screen, "metki.config.option.horn_pulse",
                MetkiConfigScreen.ICON_HORN_WAVES,
                c -> c.enableHornPulse, (c, v) -> c.enableHornPulse = v, true).setAdvanced());
        displayTab.add(new ToggleWidget(screen, "metki.config.option.bell_pulse",
                MetkiConfigScreen.ICON_BELL_WAVES,
                c -> c.enableBellPulse, (c, v) -> c.enableBellPulse = v, true).setAdvanced());
        return displayTab;
    }

    /**
     * Built without createTab so that the show-pings toggle comes first and the advanced toggle is
     * added after it as the second row.
     */
    WidgetTab buildGeneralTab() {
        WidgetTab generalTab = new WidgetTab(screen);
        generalTab.add(new ToggleWidget(screen, "metki.config.option.show_pings", c -> c.showPings,
                (c, v) -> c.showPings = v, true).setTooltip());
        addAdvancedToggle(generalTab);

        generalTab.add(new HeaderWidget(screen, "metki.config.general.section.interface"));
        // The label is a translation key made from the normalized scale with dots turned into
        // underscores, so "0.86" looks up metki.config.scale.0_86 in the working language; each
        // click stores the next value in the cycle.
        ButtonWidget settingsSizeButton = new ButtonWidget(screen, "metki.config.option.settings_ui_scale",
                c -> MetkiConfigScreen.translateKey("metki.config.scale."
                + normalizeSettingsUiScale(c.settingsUiScale).replace(".", "_"), screen.getWorkingLanguage()),
                c -> c.settingsUiScale = nextSettingsUiScale(c.settingsUiScale));
        settingsSizeButton.setIcon(MetkiConfigScreen.ICON_TAB_DISPLAY);
        // The predicate is constant true, so the two follow-size toggles below are not tied to any
        // config flag.
        ConditionalGroup settingsSizeGroup = new ConditionalGroup(settingsSizeButton, c -> true);
        settingsSizeGroup.addChild(new ToggleWidget(screen, "metki.config.option.radial_follow_settings_size",
                c -> c.radialMenuUsesSettingsSize, (c, v) -> c.radialMenuUsesSettingsSize = v, true));
        settingsSizeGroup.addChild(new ToggleWidget(screen, "metki.config.option.cards_follow_settings_size",
                c -> c.pingCardsUseSettingsSize, (c, v) -> c.pingCardsUseSettingsSize = v, true));
        generalTab.add(settingsSizeGroup);

        generalTab.add(new HeaderWidget(screen, "metki.config.general.section.pings"));
        // The getter clamps the stored type to 0..3, one index per label, so 7 is shown as index 3
        // and -2 as 0; the setter stores the picked index as given.
        StylePickerWidget preferredPingPicker = new StylePickerWidget(screen, "metki.config.option.preferred_ping",
                new String[]{"metki.config.preferred_ping.auto", "metki.ping.type.look", "metki.ping.type.alert", "metki.ping.type.danger"},
                c -> Math.max(0, Math.min(3, c.preferredPingType)),
                (c, value) -> c.preferredPingType = value);
        preferredPingPicker.setIcon(MetkiConfigScreen.ICON_TAB_GENERAL);
        preferredPingPicker.setTooltip();
        // The condition holds for any index other than 0, the auto entry, so force_preferred_ping
        // belongs only to an explicit ping type.
        ConditionalGroup preferredPingGroup = new ConditionalGroup(preferredPingPicker, c -> c.preferredPingType != 0);
        preferredPingGroup.addChild(new ToggleWidget(screen, "metki.config.option.force_preferred_ping",
                c -> c.forcePreferredPingType, (c, value) -> c.forcePreferredPingType = value, false).setTooltip());
        generalTab.add(preferredPingGroup);
        // Lifetime is kept in milliseconds from 2 to 60 seconds; the label divides by 1000, so
        // 5000 shows as 5.0s, with the default locale's decimal separator.
        generalTab.add(new SliderWidget(screen, "metki.config.option.ping_lifetime", 0, 2000.0, 60000.0,
                c -> (double) c.pingLifetimeMs, (c, v) -> c.pingLifetimeMs = v.intValue(),
                v -> String.format("%.1fs", v / 1000.0), 5000.0)
                .setIcon(MetkiConfigScreen.ICON_TAB_GENERAL));
        generalTab.add(new ToggleWidget(screen, "metki.config.option.ping_lifetime_bar", c -> c.showPingLifetimeBar,
                (c, v) -> c.showPingLifetimeBar = v, true));
        // Per-player ping cap is truncated to an int from 1 to 45 and printed as a plain number.
        generalTab.add(new SliderWidget(screen, "metki.config.option.max_pings", 8, 1.0, 45.0,
                c -> (double) c.maxPingsPerPlayer, (c, v) -> c.maxPingsPerPlayer = v.intValue(),
                v -> String.format("%d", v.intValue()), 5.0).setAdvanced());

        generalTab.add(new HeaderWidget(screen, "metki.config.general.section.sound"));
        ToggleWidget soundToggle = new ToggleWidget(screen, "metki.config.option.ping_sound",
                MetkiConfigScreen.ICON_VOLUME, c -> c.pingSound, (c, v) -> c.pingSound = v, true);
        ConditionalGroup soundGroup = new ConditionalGroup(soundToggle, c -> c.pingSound);
        // Volume is a float from 0 to 1 whose label uses the truncating percent format, so 0.5
        // shows as 50%.
        soundGroup.addChild(new SliderWidget(screen, "metki.config.option.volume", 1, 0.0, 1.0,
                c -> (double) c.soundVolume, (c, v) -> c.soundVolume = v.floatValue(),
                v -> String.format("%d%%", (int)(v * 100)), 0.5));
        // The three sound rows each bind one id string in the config, one per ping type, with a
        // metki sound id passed as their final argument.
        soundGroup.addChild(new SoundIdWidget(screen, "metki.config.sound.look",
                c -> c.pingSoundLookId, (c, value) -> c.pingSoundLookId = value, "metki:ping_look"));
        soundGroup.addChild(new SoundIdWidget(screen, "metki.config.sound.alert",
                c -> c.pingSoundAlertId, (c, value) -> c.pingSoundAlertId = value, "metki:ping_alert"));
        soundGroup.addChild(new SoundIdWidget(screen, "metki.config.sound.danger",
                c -> c.pingSoundDangerId, (c, value) -> c.pingSoundDangerId = value, "metki:ping_danger"));
        soundGroup.addChild(new ButtonWidget(screen, "metki.config.sound.custom_folder",
                "metki.config.sound.open_folder", c -> CustomSoundManager.openAudioDirectory()));
        // reloadCustomSounds returns a count where a negative value picks the failure key;
        // Math.max keeps the {0} placeholder non-negative, so -1 shows 0 and 12 shows 12, and the
        // message and its timestamp are written to the screen together.
        soundGroup.addChild(new ButtonWidget(screen, "metki.config.sound.reload",
                "metki.config.sound.reload_button", c -> {
                    int count = CustomSoundManager.reloadCustomSounds();
                    String key = count < 0 ? "metki.config.sound.reload_failed"
                            : "metki.config.sound.reload_done";
                    screen.feedbackMessage = MetkiConfigScreen.translateKey(
                            key, screen.getWorkingLanguage())
                            .replace("{0}", Integer.toString(Math.max(0, count)));
                    screen.feedbackTime = System.currentTimeMillis();
                }));
        soundGroup.addChild(new ToggleWidget(screen, "metki.config.option.distance_sound",
                c -> c.distanceBasedSound, (c, v) -> c.distanceBasedSound = v, true).setAdvanced());
        SliderWidget hearingRangeSlider = new SliderWidget(screen, "metki.config.option.hearing_range", 23, 12.0,
                256.0,
                c -> (double) c.pingHearingRange, (c, v) -> c.pingHearingRange = v.intValue(),
                v -> v.intValue() + " " + Component.translatable("metki.config.unit.blocks").getString(), 64.0);
        // The hearing range has its own visibility condition on distanceBasedSound, in addition to
        // sitting inside the group whose predicate is pingSound.
        hearingRangeSlider.setVisibilityCondition(c -> c.distanceBasedSound);
        soundGroup.addChild(hearingRangeSlider);
        generalTab.add(soundGroup);

        generalTab.add(new HeaderWidget(screen, "metki.config.general.section.targeting").setAdvanced());
        generalTab.add(new ToggleWidget(screen, "metki.config.option.ping_fluids", MetkiConfigScreen.ICON_PING_FLUIDS,
                c -> c.pingFluids, (c, v) -> c.pingFluids = v, true).setAdvanced());
        ToggleWidget raycastToggle = new ToggleWidget(screen, "metki.config.option.smart_raycast",
                c -> c.smartRaycast, (c, v) -> c.smartRaycast = v, true);
        raycastToggle.setAdvanced();
        raycastToggle.setTooltip();
        // The five skip toggles all belong to the smartRaycast predicate and each binds its own
        // raycastSkip field.
        ConditionalGroup raycastGroup = new ConditionalGroup(raycastToggle, c -> c.smartRaycast);
        raycastGroup.addChild(new ToggleWidget(screen, "metki.config.option.skip_grass", c -> c.raycastSkipGrass,
                (c, v) -> c.raycastSkipGrass = v, true));
        raycastGroup.addChild(new ToggleWidget(screen, "metki.config.option.skip_torches", c -> c.raycastSkipTorches,
                (c, v) -> c.raycastSkipTorches = v, true));
        raycastGroup.addChild(new ToggleWidget(screen, "metki.config.option.skip_vines", c -> c.raycastSkipVines,
                (c, v) -> c.raycastSkipVines = v, true));
        raycastGroup.addChild(new ToggleWidget(screen, "metki.config.option.skip_glass", c -> c.raycastSkipGlass,
                (c, v) -> c.raycastSkipGlass = v, true));
        raycastGroup.addChild(new ToggleWidget(screen, "metki.config.option.skip_barriers", c -> c.raycastSkipBarriers,
                (c, v) -> c.raycastSkipBarriers = v, true));
        generalTab.add(raycastGroup);
        generalTab.add(new ToggleWidget(screen, "metki.config.option.smart_stacking", c -> c.smartStacking,
                (c, v) -> c.smartStacking = v, false).setAdvanced().setTooltip());

        generalTab.add(new HeaderWidget(screen, "metki.config.general.section.visibility"));
        // Visibility range is stored as whole blocks from 12 to 256, with the unit suffix
        // translated in the game's language.
        generalTab.add(new SliderWidget(screen, "metki.config.option.visibility_range", 27, 12.0, 256.0,
                c -> (double) c.pingVisibilityRange, (c, v) -> c.pingVisibilityRange = v.intValue(),
                v -> v.intValue() + " " + Component.translatable("metki.config.unit.blocks").getString(), 128.0));
        generalTab.add(new ToggleWidget(screen, "metki.config.option.fade_distant",
                c -> c.fadeDistantPings, (c, v) -> c.fadeDistantPings = v, true));
        generalTab.add(new ToggleWidget(screen, "metki.config.option.occlusion_fade",
                c -> c.occlusionFade, (c, v) -> c.occlusionFade = v, true).setTooltip());
        return generalTab;
    }

    /**
     * Cycle order for the settings scale button; nextSettingsUiScale walks it left to right and
     * wraps, so reordering the array changes the click sequence.
     */
    private static final String[] SETTINGS_UI_SCALES = {"auto", "1.25", "1.0", "0.86", "0.75", "0.5"};

    /**
     * Looks up the normalized value and steps one place forward modulo the length: "1.0" becomes
     * "0.86", "0.5" at index 5 wraps to "auto", and any value not in the list, including null,
     * gives index -1, which steps to 0 and so to "auto".
     */
    private static String nextSettingsUiScale(String current) {
        int idx = Arrays.asList(SETTINGS_UI_SCALES).indexOf(normalizeSettingsUiScale(current));
        return SETTINGS_UI_SCALES[(idx + 1) % SETTINGS_UI_SCALES.length];
    }

    /**
     * "1.5" is not in the cycle and is treated as "auto" for both the label and the next step, so
     * a stored "1.5" shows the auto label and the next click gives "1.25"; every other string
     * passes through unchanged.
     */
    private static String normalizeSettingsUiScale(String current) {
        return "1.5".equals(current) ? "auto" : current;
    }

    /**
     * Colour rows come in two sections: interface colours first, then the three ping type colours.
     */
    WidgetTab buildColorsTab() {
        WidgetTab colorsTab = createTab();
        colorsTab.add(new HeaderWidget(screen, "metki.config.colors.interface"));
        colorsTab.add(new ColorValueWidget(screen, "metki.config.color.ui_accent",
                c -> c.uiAccentColor, (c, value) -> c.uiAccentColor = value, 0xFFFFFFA0));
        colorsTab.add(new ColorValueWidget(screen, "metki.config.color.ui_buttons",
                c -> c.uiButtonColor, (c, value) -> c.uiButtonColor = value, 0xFFFFFFFF));
        colorsTab.add(new ColorValueWidget(screen, "metki.config.color.ui_panels",
                c -> c.uiPanelColor, (c, value) -> c.uiPanelColor = value, 0xFF1A1A1D));
        colorsTab.add(new ColorValueWidget(screen, "metki.config.color.ui_borders",
                c -> c.uiBorderColor, (c, value) -> c.uiBorderColor = value, 0xFF4C4C50));
        colorsTab.add(new HeaderWidget(screen, "metki.config.colors.pings"));
        // Besides storing the colour, each setter points screen.previewTypeIndex at a type: look
        // sets 2, alert 0 and danger 1, so these indexes do not follow the order of the rows on
        // screen.
        colorsTab.add(new ColorValueWidget(screen, "metki.config.option.color.look", c -> c.colorLook,
                (c, value) -> { c.colorLook = value; screen.previewTypeIndex = 2; },
                0xFF55AAFF).setIcon(MetkiConfigScreen.ICON_COLOR_LOOK));
        colorsTab.add(new ColorValueWidget(screen, "metki.config.option.color.alert", c -> c.colorAlert,
                (c, value) -> { c.colorAlert = value; screen.previewTypeIndex = 0; },
                0xFFFFCC00).setIcon(MetkiConfigScreen.ICON_COLOR_ALERT));
        colorsTab.add(new ColorValueWidget(screen, "metki.config.option.color.danger", c -> c.colorDanger,
                (c, value) -> { c.colorDanger = value; screen.previewTypeIndex = 1; },
                0xFFCC0000).setIcon(MetkiConfigScreen.ICON_COLOR_DANGER));
        return colorsTab;
    }

    WidgetTab buildSocialTab() {
        WidgetTab socialTab = createTab();
        // Both buttons replace the current screen with a sub-screen made from this screen and the
        // config object passed to the click handler.
        socialTab.add(new ButtonWidget(screen, "metki.config.option.quick_phrases", "metki.config.button.open", c -> Minecraft.getInstance().gui.setScreen(new QuickPhrasesScreen(screen, c))).setIcon(MetkiConfigScreen.ICON_QUICK_PHRASES));
        socialTab.add(new ButtonWidget(screen, "metki.config.blocklist.option", "metki.config.button.open", c -> Minecraft.getInstance().gui.setScreen(new BlockListScreen(screen, c))).setIcon(MetkiConfigScreen.ICON_BLACKLIST));
        return socialTab;
    }

    WidgetTab buildCosmeticsTab() {
        WidgetTab cosmeticsTab = createTab();
        cosmeticsTab.add(new ToggleWidget(screen, "metki.config.option.rainbow_pings",
                MetkiConfigScreen.ICON_RAINBOW_PINGS, c -> c.rainbowPings,
                (c, v) -> c.rainbowPings = v, false));
        // The compass width and height sliders belong to the compassBar predicate and store whole
        // pixels, so 176.4 is saved as 176.
        ToggleWidget compassToggle = new ToggleWidget(screen, "metki.config.option.compass",
                MetkiConfigScreen.ICON_COMPASS, c -> c.compassBar, (c, v) -> c.compassBar = v, false);
        ConditionalGroup compassGroup = new ConditionalGroup(compassToggle, c -> c.compassBar);
        compassGroup.addChild(new SliderWidget(screen, "metki.config.option.compass.width", 2, 80.0, 320.0,
                c -> (double) c.compassWidth, (c, v) -> c.compassWidth = v.intValue(),
                v -> String.format("%dpx", v.intValue()), 176.0));
        compassGroup.addChild(new SliderWidget(screen, "metki.config.option.compass.height", 3, 16.0, 40.0,
                c -> (double) c.compassHeight, (c, v) -> c.compassHeight = v.intValue(),
                v -> String.format("%dpx", v.intValue()), 26.0));
        cosmeticsTab.add(compassGroup);
        return cosmeticsTab;
    }

    /**
     * One language row per entry in SUPPORTED_LANGS, in array order, all using the same icon.
     */
    WidgetTab buildLanguageTab() {
        WidgetTab languageTab = createTab();
        for (String lang : MetkiConfigScreen.SUPPORTED_LANGS) {
            languageTab.add(new LanguageOptionWidget(screen, lang).setIcon(MetkiConfigScreen.ICON_LANGUAGE));
        }
        return languageTab;
    }

    WidgetTab buildToolsTab() {
        WidgetTab toolsTab = createTab();
        toolsTab.add(new ButtonWidget(screen, "metki.config.option.import", "metki.config.button.import", c -> screen.importConfig()).setIcon(MetkiConfigScreen.ICON_IMPORT));
        toolsTab.add(new ButtonWidget(screen, "metki.config.option.export", "metki.config.button.export", c -> screen.exportConfig()).setIcon(MetkiConfigScreen.ICON_EXPORT));
        // The dev tools button is only added when DevTools.isEnabled() returns true while the tab
        // is being built.
        if (DevTools.isEnabled()) {
            toolsTab.add(new ButtonWidget(screen, "metki.config.option.dev_tools", "metki.config.button.open",
                    c -> Minecraft.getInstance().gui.setScreen(new RadialShowcaseScreen(screen, c)))
                    .setIcon(MetkiConfigScreen.ICON_EXPERIMENTAL));
        }
        toolsTab.add(new HeaderWidget(screen, "metki.config.section.experimental",
                MetkiConfigScreen.ICON_EXPERIMENTAL).setAdvanced());
        // Read once during the build and false when no level is loaded, as on the title screen;
        // the lambdas below capture this value, so it stays fixed until the tab is built again.
        boolean worldHardcore = Minecraft.getInstance().level != null &&
                Minecraft.getInstance().level.getLevelData().isHardcore();
        // In a hardcore world the toggle always reads on and is disabled, while its setter only
        // writes hardcoreMode, so the world's flag never gets copied into the config.
        ToggleWidget hardcoreToggle = new ToggleWidget(screen, "metki.config.option.hardcore_mode",
                c -> c.hardcoreMode || worldHardcore, (c, v) -> c.hardcoreMode = v, false);
        hardcoreToggle.setEnabledCondition(c -> !worldHardcore);
        hardcoreToggle.setAdvanced(); hardcoreToggle.setTooltip();
        // The group predicate is constant true, so the hint rows are controlled only by their own
        // visibility conditions.
        ConditionalGroup hardcoreGroup = new ConditionalGroup(hardcoreToggle, c -> true);
        // Exactly one set of hints is visible for any world: the locked line when worldHardcore is
        // true, and the two description lines otherwise.
        TextWidget hardcoreHintWorld = new TextWidget(screen, "metki.config.option.hardcore_locked", false,
                0xFF886644, 8);
        hardcoreHintWorld.setVisibilityCondition(c -> worldHardcore);
        hardcoreGroup.addChild(hardcoreHintWorld);
        TextWidget hardcoreHint1 = new TextWidget(screen, "metki.config.option.hardcore_desc1", false,
                0xFF888888, 8);
        hardcoreHint1.setVisibilityCondition(c -> !worldHardcore);
        hardcoreGroup.addChild(hardcoreHint1);
        TextWidget hardcoreHint2 = new TextWidget(screen, "metki.config.option.hardcore_desc2", false,
                0xFF888888, 8);
        hardcoreHint2.setVisibilityCondition(c -> !worldHardcore);
        hardcoreGroup.addChild(hardcoreHint2);
        toolsTab.add(hardcoreGroup);
        ToggleWidget teleportToggle = new ToggleWidget(screen, "metki.config.option.experimental_teleport",
                c -> c.experimentalTeleport, (c, v) -> c.experimentalTeleport = v, false);
        teleportToggle.setAdvanced(); teleportToggle.setTooltip();
        // As with hardcore, the constant-true predicate keeps the teleport description tied to no
        // flag.
        ConditionalGroup teleportGroup = new ConditionalGroup(teleportToggle, c -> true);
        teleportGroup.addChild(new TextWidget(screen, "metki.config.option.experimental_teleport.desc", false,
                0xFF888888, 8));
        toolsTab.add(teleportGroup);
        return toolsTab;
    }

    WidgetTab buildControlsTab() {
        WidgetTab controlsTab = createTab();
        controlsTab.add(new HeaderWidget(screen, "metki.config.controls.section.input",
                MetkiConfigScreen.ICON_TAB_CONTROLS));
        // The keybind widget receives a supplier, so it reads PingKeybindings.pingKey whenever
        // asked instead of holding the key fixed at build time.
        controlsTab.add(new KeybindWidget(screen, "metki.config.option.keybind", "ping", () -> PingKeybindings.pingKey));
        controlsTab.add(new ControlFlowWidget(screen));
        controlsTab.add(new HeaderWidget(screen, "metki.config.controls.section.radial"));
        // The getter clamps radialMenuStyle to 0..1 for the two labels; the setter also sets
        // radialMenuStyleChosen, so any pick, even the same style again, records that a choice was
        // made.
        controlsTab.add(new StylePickerWidget(screen, "metki.config.option.radial_menu_style",
                new String[]{"metki.config.radial_style.classic", "metki.config.radial_style.wheel"},
                c -> Math.max(0, Math.min(1, c.radialMenuStyle)),
                (c, value) -> {
                    c.radialMenuStyle = value;
                    c.radialMenuStyleChosen = true;
                }));
        // Hold time runs from 0.5 to 3.0 and is stored without truncation; the label shows one
        // decimal, so 1.25 appears as 1.3s with Java's half-up rounding.
        controlsTab.add(new SliderWidget(screen, "metki.config.option.quick_chat", 9, 0.5, 3.0,
                c -> c.quickChatHoldTime, (c, v) -> c.quickChatHoldTime = v,
                v -> String.format("%.1fs", v), 0.5).setTooltip());
        controlsTab.add(new HeaderWidget(screen, "metki.config.controls.section.visibility"));
        controlsTab.add(new KeybindWidget(screen, "metki.config.option.hide_pings_key", "visibility", () -> PingKeybindings.pingVisibilityKey).setTooltip());
        // Integer-seconds slider for the hide-pings timeout.
        controlsTab.add(new SliderWidget(screen, "metki.config.option.hide_pings_duration",
                30, 5, 180,
                c -> (double) c.temporaryHideSeconds,
                (c, v) -> c.temporaryHideSeconds = v.intValue(),
                v -> v.intValue() + "s", 30.0).setTooltip());

        // Experimental section, shown only while experimental teleport is enabled.
        HeaderWidget experimentalHeader = new HeaderWidget(screen,
                "metki.config.controls.section.experimental", MetkiConfigScreen.ICON_EXPERIMENTAL);
        // experimentalTeleport is written by the toggle on the tools tab, and the header and the
        // teleport keybind share this same condition, so they show and hide together.
        experimentalHeader.setVisibilityCondition(c -> c.experimentalTeleport);
        controlsTab.add(experimentalHeader);
        KeybindWidget teleportKeybind = new KeybindWidget(screen, "metki.config.option.teleport_key", "teleport", () -> PingKeybindings.pingTeleportKey);
        teleportKeybind.setVisibilityCondition(c -> c.experimentalTeleport);
        controlsTab.add(teleportKeybind);
        return controlsTab;
    }

    /**
     * Built without createTab, so this tab has no advanced toggle; each slider gets a
     * MetkiServerConfig.BasicField constant and two integer bounds instead of client config
     * lambdas.
     */
    WidgetTab buildServerTab() {
        WidgetTab serverTab = new WidgetTab(screen);
        serverTab.add(new HeaderWidget(screen, "metki.config.server.title",
                MetkiConfigScreen.ICON_TAB_OTHER));
        serverTab.add(new TextWidget(screen, "metki.config.server.hint", false, 0xFFAAAAAA, 8));
        // The translated players_format string has %s replaced as plain text instead of going
        // through String.format, so a value of 4 simply puts "4" where %s was.
        serverTab.add(new ServerPolicySliderWidget(screen, "metki.config.server.minimum_players", 46,
                MetkiServerConfig.BasicField.MINIMUM_PLAYERS_FOR_LIMITS, 1, 100,
                value -> MetkiConfigScreen.translateKey("metki.config.server.players_format",
                        screen.getWorkingLanguage()).replace("%s", String.valueOf(value))));
        serverTab.add(new ServerPolicySliderWidget(screen, "metki.config.server.max_player_pings", 40,
                MetkiServerConfig.BasicField.MAX_ACTIVE_PINGS_PER_PLAYER, 1, 64, String::valueOf));
        serverTab.add(new ServerPolicySliderWidget(screen, "metki.config.server.max_total_pings", 41,
                MetkiServerConfig.BasicField.MAX_ACTIVE_PINGS_TOTAL, 25, 2048, String::valueOf));
        // Unlike the minimum-players label, this label and the max-distance label add fixed
        // English text rather than a translated string.
        serverTab.add(new ServerPolicySliderWidget(screen, "metki.config.server.ping_rate", 42,
                MetkiServerConfig.BasicField.PING_RATE_LIMIT, 1, 64, value -> value + " / window"));
        // Milliseconds are shown as seconds with Locale.ROOT, so the separator is always a dot
        // whatever the locale: 1500 shows as 1.5s and 30000 as 30.0s.
        serverTab.add(new ServerPolicySliderWidget(screen, "metki.config.server.rate_window", 43,
                MetkiServerConfig.BasicField.PING_RATE_WINDOW_MS, 250, 30000,
                value -> String.format(Locale.ROOT, "%.1fs", value / 1000.0f)));
        serverTab.add(new ServerPolicySliderWidget(screen, "metki.config.server.max_distance", 44,
                MetkiServerConfig.BasicField.MAX_PING_DISTANCE, 16, 4096, value -> value + " blocks"));
        // The tracked lifetime uses the same millisecond-to-seconds format, from 1.0s up to 60.0s.
        serverTab.add(new ServerPolicySliderWidget(screen, "metki.config.server.lifetime", 45,
                MetkiServerConfig.BasicField.TRACKED_PING_LIFETIME_MS, 1000, 60000,
                value -> String.format(Locale.ROOT, "%.1fs", value / 1000.0f)));
        serverTab.add(new ServerPolicyToggleWidget(screen, "metki.config.server.allow_reactions"));
        return serverTab;
    }
}
